/*
 * Finds the user's country code, trying three sources in turn. It prefers the mobile network's
 * country, then the country of the last network-based location through reverse geocoding, then the
 * default locale's country. From API level M on, reading the location requires coarse location
 * permission. Without it, PermissionException propagates from getLocationCountry to the caller.
 */
package com.soldeno.feedster.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.PermissionException;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {

	public static final int PERMISSION_REQ = 3;

	public String getLocationCountry() throws PermissionException {
		//Get current location country code
		TelephonyManager telephonyManager = (TelephonyManager) CustomApplication.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
		String location = telephonyManager.getNetworkCountryIso();

		// Only an empty network value triggers the location fallback. The telephony value is a
		// lowercase ISO code, while the later sources are usually uppercase.
		if (location.isEmpty()) {
			location = getCountryCode();
		}

		return location;
	}

	private String getCountryCode() throws PermissionException {
		Location location = getLocation();

		if (location != null) {
			Geocoder geocoder = new Geocoder(CustomApplication.applicationContext, Locale.getDefault());
			List<Address> addresses = null;
			try {
				// Asks for at most one address; an IOException is logged and treated like no
				// result.
				addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			} catch (IOException e) {
				Log.e("Location Utils", "Error");
			}
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				if (address.getCountryCode() != null) {
					return address.getCountryCode();
				}
			}
		}

		// Reached when there is no last known location, no address, or no country code in the
		// address.
		return Locale.getDefault().getCountry();
	}

	private Location getLocation() throws PermissionException {
		LocationManager locationManager = (LocationManager) CustomApplication.applicationContext.getSystemService(Context.LOCATION_SERVICE);

		// Below M, permissions are granted at install time, so no runtime check is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				CustomApplication.applicationContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
			throw new PermissionException();
		}

		// Returns the network provider's cached fix, which may be null; no new location request is
		// made.
		return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
}
