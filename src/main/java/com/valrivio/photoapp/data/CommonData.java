package com.valrivio.photoapp.data;

public class CommonData extends NetData {
    private final String[] mData;

    public CommonData(int size) {
        mData = new String[size];
    }

    public int size() {
        return mData.length;
    }

    public String getData(int index) {
        return mData[index];
    }

    public void setData(int index, String value) {
        mData[index] = value;
    }
}
