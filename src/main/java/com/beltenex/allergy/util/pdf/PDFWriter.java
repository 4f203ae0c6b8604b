package com.beltenex.allergy.util.pdf;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;

/**
 * Builds a one-page PDF holding bitmap images. The document is returned as a String in which each
 * char is one byte (0-255), to be written out as ISO-8859-1.
 */
public class PDFWriter {

	private final int mPageWidth;
	private final int mPageHeight;
	private final StringBuilder mPageContent = new StringBuilder();
	private final List<String> mImageObjects = new ArrayList<String>();

	public PDFWriter(int pageWidth, int pageHeight) {
		mPageWidth = pageWidth;
		mPageHeight = pageHeight;
	}

	/**
	 * Draws the bitmap inside the box whose lower left corner is (left, bottom) in points, scaled
	 * to fit the box without changing its aspect ratio and centred in it.
	 */
	public void addImageKeepRatio(int left, int bottom, int width, int height, Bitmap bitmap) {
		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		float scale = Math.min((float) width / imageWidth, (float) height / imageHeight);
		float drawWidth = imageWidth * scale;
		float drawHeight = imageHeight * scale;
		float x = left + (width - drawWidth) / 2f;
		float y = bottom + (height - drawHeight) / 2f;

		String name = "Im" + (mImageObjects.size() + 1);
		mImageObjects.add(imageObject(bitmap));
		mPageContent.append(String.format(Locale.US, "q %.2f 0 0 %.2f %.2f %.2f cm /%s Do Q\n",
				drawWidth, drawHeight, x, y, name));
	}

	/**
	 * Image XObject dictionary and stream: 8-bit RGB, Flate compressed, transparent pixels laid
	 * on white.
	 */
	private String imageObject(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] rgb = new byte[pixels.length * 3];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int a = (p >>> 24) & 0xFF;
			rgb[i * 3] = (byte) overWhite((p >> 16) & 0xFF, a);
			rgb[i * 3 + 1] = (byte) overWhite((p >> 8) & 0xFF, a);
			rgb[i * 3 + 2] = (byte) overWhite(p & 0xFF, a);
		}
		String data = toLatin1(deflate(rgb));
		return "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
				+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length "
				+ data.length() + " >>\nstream\n" + data + "\nendstream";
	}

	private static int overWhite(int channel, int alpha) {
		return (channel * alpha + 255 * (255 - alpha)) / 255;
	}

	private static byte[] deflate(byte[] input) {
		Deflater deflater = new Deflater();
		deflater.setInput(input);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(input.length / 4 + 64);
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			int count = deflater.deflate(buffer);
			out.write(buffer, 0, count);
		}
		deflater.end();
		return out.toByteArray();
	}

	private static String toLatin1(byte[] bytes) {
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			chars[i] = (char) (bytes[i] & 0xFF);
		}
		return new String(chars);
	}

	/**
	 * The whole document: catalog, page tree, the page, its content stream, the images, the
	 * cross-reference table and the trailer.
	 */
	public String asString() {
		List<String> objects = new ArrayList<String>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
		StringBuilder xObjects = new StringBuilder();
		for (int i = 0; i < mImageObjects.size(); i++) {
			xObjects.append("/Im").append(i + 1).append(' ').append(i + 5).append(" 0 R ");
		}
		objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + mPageWidth + " " + mPageHeight
				+ "] /Resources << /XObject << " + xObjects + ">> >> /Contents 4 0 R >>");
		String content = mPageContent.toString();
		objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
		objects.addAll(mImageObjects);

		StringBuilder pdf = new StringBuilder("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
		int[] offsets = new int[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\n");
		pdf.append("startxref\n").append(xref).append("\n%%EOF\n");
		return pdf.toString();
	}
}
