// Stand-in for the ZBar Android bindings: scans the luminance plane of a frame for QR codes,
// handing the decoding to ZXing core. Like ZBar it reports every code it finds. ZXing's single
// reader keeps only the three finder-pattern candidates closest in size, and in a sharp frame a
// run of modules inside the code can look like a finder pattern and be kept instead of a real
// one; its multiple reader tries each group of three that lies as a code's corners do.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class ImageScanner {
	private SymbolSet results = new SymbolSet();

	public void setConfig(int symbology, int config, int value) {
	}

	public int scanImage(Image image) {
		results = new SymbolSet();
		if (image.data == null || image.data.length < image.width * image.height) {
			return 0;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
				0, 0, image.width, image.height, false);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		try {
			for (Result result : new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints)) {
				results.symbols.add(new Symbol(result.getText()));
			}
		} catch (ReaderException e) {
			return 0;
		}
		return results.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
