package com.google.android.gms.common;

import static org.junit.Assert.assertEquals;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionResultCreatorTest {
	@Test
	public void connectionResultComesBackEqualFromItsParcel() {
		PendingIntent resolution = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
		ConnectionResult result = new ConnectionResult(ConnectionResult.RESOLUTION_REQUIRED, resolution, "sign in first");
		Parcel parcel = Parcel.obtain();
		ConnectionResultCreator.writeToParcel(result, parcel, 0);
		parcel.setDataPosition(0);
		ConnectionResult back = (ConnectionResult) new ConnectionResultCreator().createFromParcel(parcel);
		assertEquals(result, back);
		assertEquals(result.zza, back.zza);
	}
}
