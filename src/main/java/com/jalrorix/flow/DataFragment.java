package com.jalrorix.flow;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class DataFragment extends Fragment {

    /**
     * These fields are static, so every DataRetained object and every fragment shares the same
     * image and title.
     */
    static class DataRetained {
        public static Bitmap image = null;
        public static String titolo = "";
    }
    
    // data object we want to retain
    private DataRetained data = null;
    
    // this method is only called once for this fragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       
       // retain this fragment
       setRetainInstance(true);
    }
    
    public void setData(DataRetained data)
    {
        this.data = data;
    }
    public DataRetained getData()
    {
        return this.data;
    }
}
