package com.tellenix.zjws;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Utils {
	/**
	 * The whole file as text, or null when it is missing or unreadable.
	 */
	public static String readFileData(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Copies assets/assetDir/name to destDir/name, making destDir when needed.
	 */
	public static void copyBaseFile(Context context, String destDir, String assetDir, String name) {
		new File(destDir).mkdirs();
		try (InputStream in = context.getAssets().open(assetDir + "/" + name);
				OutputStream out = new FileOutputStream(new File(destDir, name))) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
