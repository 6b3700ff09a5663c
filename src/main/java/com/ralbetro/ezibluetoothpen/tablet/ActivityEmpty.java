/*
 * Pauses about ten milliseconds, starts ActivityIntro and then finishes itself, so Back does not
 * return to this screen.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityEmpty extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		Intent intent = new Intent(getApplicationContext(), ActivityIntro.class);		
		
		startActivity(intent);
		
		finish();
	}
}
