package com.dorvodor.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the screen's pixels per inch: from the display metrics, the device table shipped as the
 * asset devices.csv, the device-database server and a web search; reports what was found.
 */
public class PhoneInfoUtils {
	/** Base address of the device-database server and of the web search. */
	public static String SERVER_URL = System.getProperty("ruler.server", "http://localhost:8642"); //$NON-NLS-1$ //$NON-NLS-2$

	private static final int TIMEOUT = 3000;
	private static final Pattern PPI_PATTERN = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*ppi\\b", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

	/**
	 * The PPI the display reports for itself.
	 */
	public static double getDefaultPPI(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// xdpi/ydpi are the physical pixels per inch (mean of both axes); densityDpi is only the nearest density bucket.
		return (metrics.xdpi + metrics.ydpi) / 2;
	}

	/**
	 * True when ppi is between half and one and a half times the default PPI.
	 */
	public static boolean isCloseEnough(double ppi, double defaultPPI) {
		double factor = ppi / defaultPPI;
		return factor >= 0.5 && factor <= 1.5;
	}

	/**
	 * True when ppi is within 20% of the default PPI.
	 */
	public static boolean isReallyClose(double ppi, double defaultPPI) {
		double factor = ppi / defaultPPI;
		return factor >= 0.8 && factor <= 1.2;
	}

	/**
	 * Rounds half up to the given number of decimals.
	 */
	public static double rounding(double value, int decimals) {
		double factor = Math.pow(10, decimals);
		return Math.round(value * factor) / factor;
	}

	/**
	 * PPI of a screen from its resolution and its diagonal in inches.
	 */
	public static double getPPI(int horiRes, int vertRes, double diagonalInches) {
		return Math.sqrt((double)horiRes * horiRes + (double)vertRes * vertRes) / diagonalInches;
	}

	/**
	 * PPI from millimetres per pixel, as the Calibrate screen returns it.
	 */
	public static double getPpiFromMeasure(double mmPerPixel) {
		return 25.4 / mmPerPixel;
	}

	/**
	 * Looks this device and resolution (either orientation) up in the asset devices.csv. Returns
	 * {ppi, top edge mm, bottom edge mm}, or null when the device is not listed.
	 */
	public static double[] searchLocal(Context context, int horiRes, int vertRes) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("devices.csv"), "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// manufacturer,model,width,height,ppi,edgeTop,edgeBottom
					String[] f = line.split(","); //$NON-NLS-1$
					if (line.startsWith("#") || f.length < 7) { //$NON-NLS-1$
						continue;
					}
					int w = Integer.parseInt(f[2].trim());
					int h = Integer.parseInt(f[3].trim());
					if (f[0].trim().equalsIgnoreCase(Build.MANUFACTURER) && f[1].trim().equalsIgnoreCase(Build.MODEL)
							&& ((w == horiRes && h == vertRes) || (w == vertRes && h == horiRes))) {
						return new double[] {Double.parseDouble(f[4]), Double.parseDouble(f[5]), Double.parseDouble(f[6])};
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Asks the device-database server for the PPI of this model and resolution; 0 when it has none.
	 */
	public static double searchRemote(int horiRes, int vertRes) {
		String body = request("/device?manufacturer=" + encode(Build.MANUFACTURER) + "&model=" + encode(Build.MODEL) //$NON-NLS-1$ //$NON-NLS-2$
				+ "&width=" + horiRes + "&height=" + vertRes, null); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			return body == null ? 0 : Double.parseDouble(body.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Searches the web for the model's PPI and returns, of the figures written as "NNN ppi" in the
	 * results, the one closest to defaultPPI; 0 when there is none.
	 */
	public static double searchGoogle(int horiRes, int vertRes, double defaultPPI) {
		String body = request("/search?q=" + encode(Build.MANUFACTURER + " " + Build.MODEL + " ppi"), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		double best = 0;
		if (body != null) {
			Matcher m = PPI_PATTERN.matcher(body);
			while (m.find()) {
				double ppi = Double.parseDouble(m.group(1));
				if (best == 0 || Math.abs(ppi - defaultPPI) < Math.abs(best - defaultPPI)) {
					best = ppi;
				}
			}
		}
		return best;
	}

	/**
	 * Sends the PPI found for this device and resolution to the server, with the method that found
	 * it. Failures are ignored.
	 */
	public static void reportAutomatically(int horiRes, int vertRes, double ppi, int method) {
		request("/report", "manufacturer=" + encode(Build.MANUFACTURER) + "&model=" + encode(Build.MODEL) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "&width=" + horiRes + "&height=" + vertRes + "&ppi=" + ppi + "&method=" + method); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * The device lines a problem report starts with.
	 */
	public static StringBuffer collectDeviceInformation(Context context, int horiRes, int vertRes) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		StringBuffer info = new StringBuffer();
		info.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		info.append("Model: ").append(Build.MODEL).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		info.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		info.append("Resolution: ").append(horiRes).append(" x ").append(vertRes).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		info.append("Display: xdpi ").append(metrics.xdpi).append(", ydpi ").append(metrics.ydpi) //$NON-NLS-1$ //$NON-NLS-2$
				.append(", density ").append(metrics.densityDpi).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		return info;
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8"); //$NON-NLS-1$
		} catch (IOException e) {
			return text;
		}
	}

	/**
	 * GET, or POST of form when it is not null. Returns the body of a 200 answer, otherwise null.
	 */
	static String request(String path, String form) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(SERVER_URL + path).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); //$NON-NLS-1$ //$NON-NLS-2$
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8")); //$NON-NLS-1$
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8")); //$NON-NLS-1$
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(line).append("\n"); //$NON-NLS-1$
			}
			reader.close();
			return body.toString();
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
