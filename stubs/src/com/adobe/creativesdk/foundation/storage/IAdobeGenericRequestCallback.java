// Stand-in for the Adobe Creative SDK: the callback of a cloud request.
package com.adobe.creativesdk.foundation.storage;

public interface IAdobeGenericRequestCallback<T, E> {
	void onCompletion(T result);

	void onError(E error);

	void onCancellation();

	void onProgress(double progress);
}
