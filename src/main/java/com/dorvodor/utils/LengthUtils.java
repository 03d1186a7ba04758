/*
 * Converts a typed length such as "1 1/8 inch" to millimetres. getLengthInMM finds a unit suffix
 * that sets the scale and strips it, then getFraction parses the rest as a decimal, a fraction, or
 * a whole number plus a fraction.
 */
package com.dorvodor.utils;

import java.text.ParseException;

public class LengthUtils {
	public static double getLengthInMM(String length) {
		return getLengthInMM(length, 1.0);
	}
	
	/**
	 * With no known suffix, the caller's mmPerUnit is used. Null input gives 0, and any number
	 * that fails to parse gives -1.
	 */
	public static double getLengthInMM(String length, double mmPerUnit) {
		double whole = 0.0;
		
		if (length == null)	{
			return whole;
		}
		
		length = length.trim();
		
		String lengthUnit = ""; //$NON-NLS-1$
		// Order matters: "mm" and "cm" are tested before "m" because both also end with "m".
		if (length.endsWith("mm")) { // mm //$NON-NLS-1$
			lengthUnit = "mm"; //$NON-NLS-1$
			mmPerUnit = 1.0;
		} else if (length.endsWith("cm")) { // cm //$NON-NLS-1$
			lengthUnit = "cm"; //$NON-NLS-1$
			mmPerUnit = 10.0;
		} else if (length.endsWith("m")) { // m //$NON-NLS-1$
			lengthUnit = "m"; //$NON-NLS-1$
			mmPerUnit = 1000.0;
		} else if (length.endsWith("in")) { // in //$NON-NLS-1$
			lengthUnit = "in"; //$NON-NLS-1$
			mmPerUnit = 25.4;
		} else if (length.endsWith("in.")) { // in. //$NON-NLS-1$
			lengthUnit = "in."; //$NON-NLS-1$
			mmPerUnit = 25.4;
		} else if (length.endsWith("inch")) { // inch //$NON-NLS-1$
			lengthUnit = "inch"; //$NON-NLS-1$
			mmPerUnit = 25.4;
		} else if (length.endsWith("inches")) { // inches //$NON-NLS-1$
			lengthUnit = "inches"; //$NON-NLS-1$
			mmPerUnit = 25.4;
		} else if (length.endsWith("\"")) { // quote //$NON-NLS-1$
			lengthUnit = "\""; //$NON-NLS-1$
			mmPerUnit = 25.4;
		} else if (length.endsWith("ft")) { // ft //$NON-NLS-1$
			lengthUnit = "ft"; //$NON-NLS-1$
			mmPerUnit = 25.4 * 12.0;
		} else if (length.endsWith("ft.")) { // ft. //$NON-NLS-1$
			lengthUnit = "ft."; //$NON-NLS-1$
			mmPerUnit = 25.4 * 12.0;
		} else if (length.endsWith("foot")) { // foot //$NON-NLS-1$
			lengthUnit = "foot"; //$NON-NLS-1$
			mmPerUnit = 25.4 * 12.0;
		} else if (length.endsWith("feet")) { // feet //$NON-NLS-1$
			lengthUnit = "feet"; //$NON-NLS-1$
			mmPerUnit = 25.4 * 12.0;
		} else if (length.endsWith("'")) { // foot //$NON-NLS-1$
			lengthUnit = "'"; //$NON-NLS-1$
			mmPerUnit = 25.4 * 12.0;
		}
		
		// Example: "1 1/8 inch" keeps "1 1/8", which getFraction reads as 1.125, giving 1.125 ×
		// 25.4 = 28.575 mm.
		String numStr = length.substring(0, length.length()-lengthUnit.length()).trim();
		
		try {
			double value = getFraction(numStr);
			whole = value *  mmPerUnit;
		} catch (Exception e) {
			return -1;
		}
		
		return whole; 
	}
	
	/**
	 * A space before the slash splits off a whole part, so "1 1/8" gives 1 + 1/8. With no space,
	 * "3/4" gives 0.75. Without a slash, the whole string is parsed as a double.
	 */
	private static double getFraction(String str) throws ParseException {
		double whole = 0.0;
		int whiteSpaceIndex = str.indexOf(" "); //$NON-NLS-1$
		int slashIndex = str.indexOf("/"); //$NON-NLS-1$
    	if (slashIndex != -1) {
			String wholeStr = whiteSpaceIndex == -1? "" : str.substring(0, whiteSpaceIndex); //$NON-NLS-1$
			// When there is no space, whiteSpaceIndex+1 is 0, so the numerator starts at the
			// beginning of the string.
			String fraction1Str =  str.substring(whiteSpaceIndex+1, slashIndex);
	    	String fraction2Str = str.substring(slashIndex+1, str.length());
	    	if (wholeStr.length()>0)
	    		whole += Double.parseDouble(wholeStr);
	    	whole += (Double.parseDouble(fraction1Str) / Double.parseDouble(fraction2Str));
    	} else {
    		whole = Double.parseDouble(str);
    	}
    	
    	return whole;
	}

	public static void main(String [] arg) {
		System.out.println(getLengthInMM("1 1/8 inch")); //$NON-NLS-1$
	}
}
