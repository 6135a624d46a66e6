/*
 * Static helpers that read the default display height and set vertical padding on check boxes,
 * radio buttons and linear layouts in three tiers by that height.
 */
package com.bratavan.app.english_abc_quiz;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class Util {
	
	public static int getScreenHeight(Context context){
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();		         
		return display.getHeight();
	}
	
	/**
	 * Above 800 pixels the padding is 70 top and bottom; above 590 it is 40; at 590 or below it is
	 * left untouched. For example, 720 gives 40.
	 */
	public static void setCheckBoxPadding(CheckBox chk, int screenHeight){
		if(screenHeight > 800){
			chk.setPadding(0, 70, 0, 70);
		}
		else if(screenHeight > 590){
			chk.setPadding(0, 40, 0, 40);
		}
	}
	
	public static void setRadioPadding(RadioButton rb, int screenHeight){
		if(screenHeight > 800){
			rb.setPadding(0, 70, 0, 70);
		}
		else if(screenHeight > 590){
			rb.setPadding(0, 40, 0, 40);
		}
	}
	
	/**
	 * Also adds a left padding of 10, with vertical tiers of 50 and 30.
	 */
	public static void setLinearLayoutPadding(LinearLayout layout, int screenHeight){
		if(screenHeight > 800){
			layout.setPadding(10, 50, 0, 50);
		}
		else if(screenHeight > 590){
			layout.setPadding(10, 30, 0, 30);
		}
	}
}
