/*
 * Holds a fixed number of string slots in CommonData, plus the request code and originating
 * activity that NetManager reads when it dispatches the response.
 */
package com.valrivio.photoapp.data;

import com.valrivio.photoapp.activity.BaseActivity;
import com.valrivio.photoapp.util.Debug;

public class MultiData extends CommonData
{
	private BaseActivity act;
	private int code = 0;
	
	public MultiData(int size) {super(size);}
	public int getCode() {return code;}
	public void setCode(int code) {this.code = code;}
	public BaseActivity getAct() {
		return act;
	}
	public void setActivity(BaseActivity activity) {
		this.act = activity;
	}
	
	/**
	 * The array is copied only when its length equals size(); on a mismatch the error is logged
	 * and the slots stay unchanged.
	 */
	public void setData(String[] temp) {
		if(temp.length != size()) {Debug.e("MultiData.setData error");}
		else {
			int len = size();
			for(int i=0; i<len; i++) {
				setData(i, temp[i]);
			}			
		}
	}
	
}
