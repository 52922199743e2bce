package com.welnomex.probe.nodeauth;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class AMCryptoManager {

	public static final String COPYRIGHT = 
"Licensed Materials - Property of Northwind Labs\n\n5724-L62\n\n(C) Copyright Northwind Labs 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n@(#)26 1.6 ppe.probe/src/java/com/welnomex/probe/nodeauth/AMCryptoManager.java, am_ppe.probe, itcam61_refresh, 20071106122007 9/4/07 09:28:06\n\n";

	// static singleton instance
	private static AMCryptoManager instance_ = null;

	// Default key as dash-separated byte values, replaced by am.encode.key when set
	private transient String pKey_ = "72-193-44-7-158-93-210-31";

	// null uses the default provider
	private transient String provider_ = null;

	// Algorithm to use for encryption
	private transient String algorithm_ = null;

	// Mode of encryption or decryption
	private transient String mode_ = null;

	// Padding type
	private transient String padding_ = null;

	// Transformation string built from algorithm, mode and padding
	private transient String transformation_ = null;

	// Secret key used by the cipher
	private transient SecretKey secKey_ = null;

	// Sanity line written at the top of encrypted files
	private static final String sanityKey_ = "# AM Props";

	private static final String sanityPropKey_ = "94-61-2";
	private static final String sanityPropVal_ = "9-45-38";

	private Properties decodedProps_ = null;

	/**
	 * The am.encode.* system properties are read once, when the first instance is built, so
	 * changing them later has no effect on this instance.
	 */
	public static AMCryptoManager getInstance() {

		if (instance_ == null) {
			synchronized (AMCryptoManager.class) {
				if (instance_ == null)
					instance_ = new AMCryptoManager();
			}
		}

		return instance_;

	}

	private AMCryptoManager() {

		try {

			// set your own encryption key
			String val = System.getProperty("am.encode.key");
			if (val != null) {
				pKey_ = val;
			}

			// set the provider to use
			provider_ = System.getProperty("am.encode.provider");

			// set the algorithm to use
			algorithm_ = System.getProperty("am.encode.algorithm", "DES");

			mode_ = System.getProperty("am.encode.mode", "ECB");
			padding_ = System.getProperty("am.encode.padding", "PKCS5Padding");

			// algorithm_ must be set before loadKey runs, because the key factory is looked up by
			// that name.
			transformation_ = algorithm_ + "/" + mode_ + "/" + padding_;

			// Load the key eventually
			loadKey();

		} catch (Throwable exc) {

			// A failure here is only printed; secKey_ then stays null, and every later encrypt or
			// decrypt call fails with a RemoteException.
			exc.printStackTrace();

		}// end of try-catch
	}

	/**
	 * Returns the result of the last getDecodedProps call, or null before the first one.
	 */
	public Properties getDecodeProps() {
		return decodedProps_;

	}

	public Properties getDecodedProps(String filename) throws RemoteException {
		try {

			URL propertiesURL = ClassLoader.getSystemResource(filename);

			Properties props = new Properties();
			Properties desProps = new Properties();

			InputStream in = propertiesURL.openStream();
			try {
				props.load(in);
			} finally {
				in.close();
			}

			String sanProp = props
					.getProperty(AMCryptoManager.sanityPropKey_);
			// A file without the sanity property, or with a different value, is treated as plain
			// text and returned unchanged.
			if (sanProp == null
					|| !(sanProp.equals(AMCryptoManager.sanityPropVal_))) {

				/*
				 * The sanity property is missing or wrong, so the file was
				 * not encrypted; return the properties as they are.
				 */

				decodedProps_ = props;

				return decodedProps_;

			} else {
				/*
				 * This is an encrypted file, we need to remove this property
				 * first and then decrypt the rest
				 */
				props.remove(AMCryptoManager.sanityPropKey_);

				// Enumerate all the properties
				Enumeration keyIter = props.keys();

				// The sanity entry is removed before this loop because its key and value are not
				// cipher text and would not decrypt.
				while (keyIter.hasMoreElements()) {

					String key = (String) keyIter.nextElement();
					String val = props.getProperty(key);

					String desKey = decrypt(key);
					String desVal = decrypt(val);
					desProps.put(desKey, desVal);

				}// end of while

				decodedProps_ = desProps;
			}

		} catch (Exception e1){
			// On failure decodedProps_ keeps whatever the previous call stored; a filename that no
			// resource matches gives a null URL and ends up here.
			throw new RemoteException(e1.toString(), e1);
		}
               
		return decodedProps_;
	}

	// Copies every property into the system properties
	public void loadIntoSystemProperties(Properties props) {

		// Existing system properties with the same name are overwritten.
		Enumeration keyIter = props.propertyNames();

		while (keyIter.hasMoreElements()) {

			String name = (String) keyIter.nextElement();
			System.setProperty(name, props.getProperty(name));

		}// end of while

	}

	public String generateSecretKey() throws RemoteException {
		try {

			KeyGenerator keyGen = null;
			if (provider_ != null) {
				keyGen = KeyGenerator.getInstance(algorithm_, provider_);
			} else {
				keyGen = KeyGenerator.getInstance(algorithm_);
			}
			SecretKey secKey = keyGen.generateKey();

			byte[] encodedBytes = secKey.getEncoded();
			String encodedStr = bytes2String(encodedBytes);

			System.out
					.println("Key file has been created in the same directory with name encodedkey.txt.  Use it with am.encode.key property to encode and decode");
			BufferedWriter writer = null;
			try {
				// Writes encodedkey.txt in the working directory, replacing any earlier one, in
				// the same dash format that am.encode.key accepts.
				writer = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream("encodedkey.txt")));
				writer.write(encodedStr);
			} finally {

				try {
					if (writer != null)
						writer.close();
				} catch (Throwable ignore) {
				}
			}

			return encodedStr;
		} catch (Throwable exc) {
			throw new RemoteException("Error when generating private key", exc);
		}
	}

	// Kindof lasy code, but trying not to raise exception
	public String getDecryptedValue(String encryptedStr) {

		// Any failure, including a wrong key or null input, returns the input as it was, so
		// callers cannot tell plain text from text that failed to decrypt.
		String result = null;

		try {

			result = decrypt(encryptedStr);

		} catch (Throwable exc) {

			// Since we cannot decode the string, it is not encrypted.. so we
			// will just return the actual value
			result = encryptedStr;
		}

		return result;

	}

	public String encrypt(String clearStr) throws RemoteException {

		String result = null;

		try {

			Cipher cipher = Cipher.getInstance(transformation_);
			cipher.init(Cipher.ENCRYPT_MODE, secKey_);

			// getBytes and new String in decrypt both use the platform default charset, so text
			// should be encrypted and decrypted under the same default.
			byte[] clearBytes = clearStr.getBytes();
			byte[] enBytes = cipher.doFinal(clearBytes);

			// Cipher output is never empty with a padded block cipher, so the result always has at
			// least two numbers and so contains a dash; decryptFile relies on this.
			result = bytes2String(enBytes);

		} catch (Throwable exc) {
			throw new RemoteException("Error occured during encryption", exc);
		}// end of try-catch

		return result;

	}

	public String decrypt(String enStr) throws RemoteException {

		String result = null;

		try {
			Cipher cipher = Cipher.getInstance(transformation_);
			cipher.init(Cipher.DECRYPT_MODE, secKey_);

			byte[] enBytes = string2Bytes(enStr);
			byte[] deBytes = cipher.doFinal(enBytes);

			result = new String(deBytes);

		} catch (Throwable exc) {
			throw new RemoteException("Error occured during decryption", exc);
		}// end of try-catch

		return result;

	}

	public void encryptFile(String filename) {

		BufferedReader reader = null;
		BufferedWriter writer = null;

		try {

			String line = null;

			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(filename)));
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(filename + ".encoded")));

			// First write the sanity key in to encrypted file
			line = encrypt(AMCryptoManager.sanityKey_);

			// The encrypted sanity line must come first; decryptFile reads it back and refuses the
			// file if it does not decrypt to sanityKey_.
			writer.write(line);
			writer.newLine();

			// While we have lines encrypt each of them
			while ((line = reader.readLine()) != null) {

				// Each line is encrypted on its own, and line endings become the platform line
				// separator.
				String tmpLine = encrypt(line);

				writer.write(tmpLine);
				writer.newLine();

			}

		} catch (Throwable exc) {

			// Have to catch throwable
			exc.printStackTrace();

		} finally {

			try {
				if (reader != null)
					reader.close();
			} catch (Throwable ignore) {
			}

			try {
				if (writer != null)
					writer.close();
			} catch (Throwable ignore) {
			}

		}// end of try-catch-finally

	}

	public void decryptFile(String filename) {

		BufferedReader reader = null;
		BufferedWriter writer = null;

		try {

			String line = null;

			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(filename)));
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(filename + ".decoded")));

			// First read the sanity key from the encrypted file
			line = reader.readLine();

			// The .decoded file has already been created, empty, when this and the later early
			// returns are taken.
			if (line == null) {

				System.out.println("Empty file, nothing to decrypt: "
						+ filename);
				return;

			}// end of if

			/*
			 * We need to make sure the string really is encrypted, we do
			 * that by looking for the character -
			 */

			if (line.indexOf("-") == -1) {
				System.out
						.println("File: "
								+ filename
								+ " was not encrypted using AM encypter or File was tampered after encyption, cannot decrypt, bailing out..");
				return;
			}// end of if

			String tmpLine = decrypt(line);

			// See if this sanity key matches
			if (!(tmpLine.equals(AMCryptoManager.sanityKey_))) {
				System.out.println("File: " + filename
						+ " was tampered after encryption, bailing out..");
				return;
			}// end of if

			// While we have lines decrypt each of them
			while ((line = reader.readLine()) != null) {

				String decryptedLine = decrypt(line);

				writer.write(decryptedLine);
				writer.newLine();

			}

		} catch (Throwable exc) {

			// Have to catch throwable
			exc.printStackTrace();

		} finally {

			try {
				if (reader != null)
					reader.close();
			} catch (Throwable ignore) {
			}

			try {
				if (writer != null)
					writer.close();
			} catch (Throwable ignore) {
			}

		}// end of try-catch-finally

	}

	public void encryptPropertyFile(String filename) {

		FileOutputStream fos = null;
		FileInputStream fis = null;

		try {

			Properties props = new Properties();
			Properties encProps = new Properties();

			fis = new FileInputStream(filename);

			props.load(fis);

			// Enumerate all the properties
			Enumeration keyIter = props.keys();

			while (keyIter.hasMoreElements()) {

				String key = (String) keyIter.nextElement();
				String val = props.getProperty(key);

				String encKey = encrypt(key);
				String encVal = encrypt(val);

				encProps.put(encKey, encVal);

			}// end of while

			// Add the sanity properties
			encProps.put(AMCryptoManager.sanityPropKey_,
					AMCryptoManager.sanityPropVal_);

			fos = new FileOutputStream(filename + ".enc.props");

			encProps.store(fos, "# AM Encoded Props");

			System.out.println("Encyption of property file: " + filename
					+ " successful, output filename: " + filename
					+ ".enc.props");

		} catch (Throwable exc) {

			// Have to catch throwable
			exc.printStackTrace();

		} finally {

			try {
				if (fis != null)
					fis.close();
			} catch (Throwable ignore) {
			}

			try {
				if (fos != null)
					fos.close();
			} catch (Throwable ignore) {
			}

		}// end of try-catch-finally

	}

	public void decryptPropertyFile(String filename) {

		FileOutputStream fos = null;
		FileInputStream fis = null;

		try {

			Properties props = new Properties();
			Properties desProps = new Properties();

			fis = new FileInputStream(filename);

			props.load(fis);

			String sanProp = props
					.getProperty(AMCryptoManager.sanityPropKey_);
			if (sanProp == null
					|| !(sanProp.equals(AMCryptoManager.sanityPropVal_))) {
				System.out
						.println("File: "
								+ filename
								+ " was not encrypted using AM encypter or File was tampered after encyption, cannot decrypt, bailing out..");
				return;
			}// end of if

			/*
			 * This is an encrypted file, we need to remove this property first
			 * and then decrypt the rest
			 */
			props.remove(AMCryptoManager.sanityPropKey_);

			// Enumerate all the properties
			Enumeration keyIter = props.keys();

			while (keyIter.hasMoreElements()) {

				String key = (String) keyIter.nextElement();
				String val = props.getProperty(key);

				String desKey = decrypt(key);
				String desVal = decrypt(val);

				desProps.put(desKey, desVal);

			}// end of while

			fos = new FileOutputStream(filename + ".des.props");

			desProps.store(fos, "# AM Decoded Props");

			System.out.println("Decyption of property file: " + filename
					+ " successful, output filename: " + filename
					+ ".des.props");

		} catch (Throwable exc) {

			// Have to catch throwable
			exc.printStackTrace();

		} finally {

			try {
				if (fis != null)
					fis.close();
			} catch (Throwable ignore) {
			}

			try {
				if (fos != null)
					fos.close();
			} catch (Throwable ignore) {
			}

		}// end of try-catch-finally

	}

	// Writes the bytes as unsigned decimal values separated by -
	private String bytes2String(byte[] encoded) {

		StringBuffer buff = new StringBuffer();
		int val = 0;

		for (int i = 0; i < encoded.length; i++) {
			// Masking gives unsigned values 0 to 255, so a byte of -1 is written as "255"; the
			// bytes {1, -1, 16} become "1-255-16", and an empty array gives "".
			val = (255 & encoded[i]);
			buff.append(val);
			if (i + 1 < encoded.length) {
				buff.append("-");
			}
		}// end of for

		return buff.toString();

	}

	// Parses decimal values separated by - back into bytes
	private byte[] string2Bytes(String encodedStr) throws IOException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {

			// A dash is only a separator, so negative numbers cannot be written, and empty tokens
			// from "--" are skipped rather than read as zero.
			StringTokenizer tok = new StringTokenizer(encodedStr, "-");
			byte[] result = new byte[tok.countTokens()];

			while (tok.hasMoreTokens()) {

				String temp = tok.nextToken();

				// The cast undoes the masking in bytes2String, so "255" becomes -1; values above
				// 255 wrap ("256" gives 0), and text that is not a number throws
				// NumberFormatException.
				byte val = (byte) Integer.parseInt(temp);
				bos.write(val);

			}// end of while

			result = bos.toByteArray();

			return result;
		} finally {

			try {
				if (bos != null)
					bos.close();
			} catch (Throwable ignore) {
			}

		}// end of try-catch-finally

	}

	private void loadKey() throws RemoteException {

		try {

			byte[] bytes = string2Bytes(pKey_);

			// DESKeySpec needs at least 8 bytes and uses only the first 8, so am.encode.key must
			// hold at least eight dash-separated numbers.
			DESKeySpec keySpec = new DESKeySpec(bytes);
			SecretKeyFactory keyFac = SecretKeyFactory.getInstance(algorithm_);
			secKey_ = keyFac.generateSecret(keySpec);

		} catch (Throwable e) {
			throw new RemoteException("Error loading secret key", e);
		}

	}

	public static void main(String[] args) {

		try {
			String usage = "amcrypto.sh [-genkey] [-encrypt <input>] [-encyptPropertyFile < file>]";

			if (args.length <= 0) {
				// Print help
				System.out.println(usage);
				System.exit(1);
			}

			AMCryptoManager inst = AMCryptoManager.getInstance();

			String param1 = args[0];
			// -genkey works with any number of arguments; every other option needs exactly two.
			if (param1 != null && (param1.equalsIgnoreCase("-genkey"))) {
				String key = inst.generateSecretKey();
				System.out
						.println("Your secret key is as follows, use it by setting System Property am.encode.key for encoding & decoding");
				System.out.println(key);
				return;
			}

			if (!(args.length == 2)) {
				// Print help
				System.out.println(usage);
				System.exit(1);
			}

			if (param1 != null && (param1.equalsIgnoreCase("-encrypt"))) {
				String param2 = args[1];
				String res = inst.encrypt(param2);
				System.out.println("Your encrypted value is as follows:");
				System.out.println(res);
				return;
			}

			if (param1 != null && (param1.equalsIgnoreCase("-decrypt"))) {
				String param2 = args[1];
				String res = inst.decrypt(param2);
				System.out.println("Your decrypted value is as follows:");
				System.out.println(res);
				return;
			}

			// The option must be spelled as here, ignoring case.
			if (param1 != null
					&& (param1.equalsIgnoreCase("-encyptPropertyFile"))) {

				String param2 = args[1];
				inst.encryptPropertyFile(param2);
				System.out
						.println("Your file has been encrypted, check the current directory");
				return;
			}

			if (param1 != null
					&& (param1.equalsIgnoreCase("-decryptPropertyFile"))) {

				String param2 = args[1];
				inst.decryptPropertyFile(param2);
				System.out
						.println("Your file has been decrypted, check the current directory");
				return;
			}

			// Print help
			System.out.println(usage);
			System.exit(1);

		} catch (Throwable exc) {
			exc.printStackTrace();
		} // end of try-catch

	}// end of main

}// end of class
