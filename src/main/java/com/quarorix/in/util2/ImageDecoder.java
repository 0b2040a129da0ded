package com.quarorix.in.util2;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

/**
 * Decodes a whole GIF stream into one ARGB_4444 bitmap per frame, kept in frames together with its
 * delay. Errors are recorded in status rather than thrown, and parsing stops at the first one.
 */
public class ImageDecoder {

	/**
	 * File read status: No errors.
	 */
	public static final int STATUS_OK = 0;

	/**
	 * File read status: Error decoding file (may be partially decoded)
	 */
	public static final int STATUS_FORMAT_ERROR = 1;

	/**
	 * File read status: Unable to open source.
	 */
	public static final int STATUS_OPEN_ERROR = 2;

	protected InputStream inputStream;
	protected int status;

	public int width; // full image width
	public int height; // full image height
	protected boolean hasGlobalColorTable; // global color table used
	protected int globalColorTableSize; // size of global color table
	protected int[] globalColorTable; // global color table
	protected int[] localColorTable; // local color table
	protected int[] activeColorTable; // active color table
	protected int backgroundColorIndex; // background color index
	protected int backgroundColor; // background color
	protected int previousBackgroundColor; // previous background color
	protected int pixelAspectRatio; // pixel aspect ratio
	protected boolean hasLocalColorTable; // local color table flag
	protected boolean interlaced; // interlace flag
	protected int localColorTableSize; // size of local color table
	protected int frameX, frameY, frameWidth, frameHeight; // current frame
															// dimensions
	protected int lastFrameX, lastFrameY, lastFrameWidth, lastFrameHeight; // previous
																			// frame
																			// dimensions

	protected Bitmap image; // current frame
	protected Bitmap previousImage; // previous frame

	protected Vector<GifFrame> frames; // frames read from current file
	protected int frameCount;

	public int getDelay(int n) {
		// Uses a local delay that shadows the field readGraphicControl fills for the frame being
		// parsed. Returns -1 for an index outside 0..frameCount-1.
		int delay = -1;
		if ((n >= 0) && (n < frameCount)) {
			synchronized (frames) {
				if (n < frames.size()) {
					delay = frames.elementAt(n).delay;
				}
			}
		}
		return delay;
	}

	public int getFrameCount() {
		return frameCount;
	}

	/**
	 * Gets the first (or only) image read.
	 * 
	 * @return Bitmap containing first frame, or null if none.
	 */
	public Bitmap getFirstFrame() {
		return getFrame(0);
	}

	/**
	 * Gets the "Netscape" iteration count, if any. A count of 0 means repeat
	 * indefinitiely.
	 * 
	 * @return iteration count if one was specified, else 1.
	 */
	public int getLoopCount() {
		return loopCount;
	}

	/**
	 * Composes the current frame onto a canvas covering the full logical screen, starting from
	 * what the previous frame's disposal code leaves behind.
	 */
	protected void renderFrame() {
		// expose destination image's pixels as int array

		int[] dest = new int[width * height];

		// fill in starting image contents based on last image's dispose code
		if (lastDisposal > 0) {
			if (lastDisposal == 3) {
				// use image before last
				int n = frameCount - 2;
				// frameCount already counts the frame being rendered, so n - 1 = frameCount - 3 is
				// the frame two before it. With fewer frames the canvas starts empty.
				if (n > 0) {
					previousImage = getFrame(n - 1);
				} else {
					previousImage = null;
				}
			}
			if (previousImage != null) {
				previousImage.getPixels(dest, 0, width, 0, 0, width, height);
				// copy pixels
				if (lastDisposal == 2) {
					// fill last image rect area with background color
					int c = 0;
					// The cleared rectangle becomes transparent when the current frame declares a
					// transparent colour; otherwise it takes the background colour saved with the
					// last frame.
					if (!hasTransparency) {
						c = previousBackgroundColor;
					}
					for (int i = 0; i < lastFrameHeight; i++) {
						int y = lastFrameY + i;
						if (y >= height) {
							break;
						}
						int n1 = y * width + lastFrameX;
						int n2 = n1 + lastFrameWidth;
						// Clips each row at the right edge so an overhanging frame does not spill
						// into the next row.
						if (n2 > (y + 1) * width) {
							n2 = (y + 1) * width;
						}
						for (int k = n1; k < n2; k++) {
							dest[k] = c;
						}
					}
				}
			}
		}

		// copy each source line to the appropriate place in the destination

		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < frameHeight; i++) {
			int line = i;
			// Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every
			// 4th from 2, then every 2nd from 1. For height 10 the order is 0,8, 4, 2,6,
			// 1,3,5,7,9.
			if (interlaced) {
				if (iline >= frameHeight) {
					pass++;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
						break;
					default:
						break;
					}
				}
				line = iline;
				iline += inc;
			}
			line += frameY;
			if (line < height) {
				int k = line * width;
				int dx = k + frameX; // start of line in dest
				int dlim = dx + frameWidth; // end of dest line
				if ((k + width) < dlim) {
					dlim = k + width; // past dest edge
				}
				int sx = i * frameWidth; // start of line in source
				while (dx < dlim) {
					// map color and insert in destination
					int index = indexPixels[sx++] & 0xff;
					int c = activeColorTable[index];
					// Zero marks the transparent slot, since real table entries carry full alpha,
					// so the pixel underneath is kept.
					if (c != 0) {
						dest[dx] = c;
					}
					dx++;
				}
			}
		}

		image = Bitmap.createBitmap(dest, width, height, Bitmap.Config.ARGB_4444);
	}

	protected boolean hasTransparency;// transparent color

	protected int transparentIndex;// transparent color index

	protected void prepareNextFrame() {
		// Saves this frame's geometry and disposal for the next renderFrame. It also resets the
		// control-extension values, so a frame without one gets disposal 0, no transparency and
		// delay 0.
		lastDisposal = disposal;
		lastFrameX = frameX;
		lastFrameY = frameY;
		lastFrameWidth = frameWidth;
		lastFrameHeight = frameHeight;
		previousImage = image;
		previousBackgroundColor = backgroundColor;

		disposal = 0;
		hasTransparency = false;
		delay = 0;
		localColorTable = null;
	}

	protected int disposal = 0; // disposal code

	protected int delay = 0; // delay in milliseconds

	protected int lastDisposal = 0;

	protected static final int MAX_TABLE_SIZE = 4096;
	protected byte[] block = new byte[256]; // current data block

	protected int blockSize = 0; // block size

	protected int loopCount = 1; // iterations; 0 = repeat forever

	// LZW decoder working arrays
	protected short[] prefixTable;
	protected byte[] suffixTable;
	protected byte[] pixelStack;
	protected byte[] indexPixels;

	/**
	 * Returns the image at the given frame number.
	 * 
	 * @param n
	 *            frame index
	 * @return Bitmap, or null if no such frame.
	 */
	public Bitmap getFrame(int n) {
		Bitmap im = null;
		if (frameCount <= 0) {
			im = null;
		} else {
			// Indexes wrap: with 3 frames, getFrame(5) returns frame 2.
			n = n % frameCount;
			synchronized (frames) {
				if (n < frames.size()) {
					im = frames.elementAt(n).image;
				}
			}
		}
		return im;
	}

	/**
	 * Reads GIF image from stream
	 * 
	 * @param is
	 *            containing GIF file.
	 * @return read status code (0 = no errors)
	 */
	public int read(InputStream is) {
		// init must come first: it resets status and discards frames from any earlier read.
		init();
		if (is != null) {
			inputStream = is;
			readHeader();
			if (!hasError()) {
				readContents();
				// frameCount only drops below zero through the out-of-memory rollback in
				// readContents.
				if (frameCount < 0) {
					status = STATUS_FORMAT_ERROR;
				}
			}
		} else {
			status = STATUS_OPEN_ERROR;
		}
		// The stream is closed in every case, and a null stream's NullPointerException is absorbed
		// here too.
		try {
			is.close();
		} catch (Exception e) {
		}
		return status;
	}

	/**
	 * Decodes LZW image data into pixel array.
	 */
	protected void decodeLzw() {

		// Initialize GIF data stream decoder.

		int nullCode = -1;
		int npix = frameWidth * frameHeight;
		int available, clear, code_mask, code_size, end_of_information, in_code, old_code, bits, code, count, i, datum, data_size, first, top, bi, pi;

		// Buffers are reused across frames and only grown, so indexPixels may be longer than npix.
		if ((indexPixels == null) || (indexPixels.length < npix)) {
			indexPixels = new byte[npix]; // allocate new pixel array
		}
		if (prefixTable == null)
			prefixTable = new short[MAX_TABLE_SIZE];
		if (suffixTable == null)
			suffixTable = new byte[MAX_TABLE_SIZE];
		// A string can reach MAX_TABLE_SIZE characters plus the first character pushed for a new
		// entry, hence the one extra slot.
		if (pixelStack == null)
			pixelStack = new byte[MAX_TABLE_SIZE + 1];

		// Initialize GIF data stream decoder.

		data_size = readByte();
		if (data_size < 0 || data_size > 11) {
			// codes are limited to 12 bits (MAX_TABLE_SIZE entries)
			status = STATUS_FORMAT_ERROR;
			return;
		}
		// With data_size 8: clear is 256, end 257, first free code 258, and codes start 9 bits
		// wide with mask 511.
		clear = 1 << data_size;
		end_of_information = clear + 1;
		available = clear + 2;
		old_code = nullCode;
		code_size = data_size + 1;
		code_mask = (1 << code_size) - 1;
		for (code = 0; code < clear; code++) {
			prefixTable[code] = 0;
			suffixTable[code] = (byte) code;
		}

		// Decode GIF pixel stream.

		datum = bits = count = first = top = pi = bi = 0;
		for (i = 0; i < npix;) {
			if (top == 0) {
				if (bits < code_size) {
					// Load bytes until there are enough bits for a code.
					if (count == 0) {
						// Read a new data block.
						count = readBlock();
						if (count <= 0) {
							break;
						}
						bi = 0;
					}
					// Codes are packed least significant bit first across bytes.
					datum += (block[bi] & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}

				// Get the next code.

				code = datum & code_mask;
				datum >>= code_size;
				bits -= code_size;

				// Interpret the code

				if ((code > available) || (code == end_of_information)) {
					// A code beyond the next free entry ends decoding, and the rest of the frame
					// is zero-filled below.
					break;
				}
				if (code == clear) {
					// Reset decoder.
					code_size = data_size + 1;
					code_mask = (1 << code_size) - 1;
					available = clear + 2;
					old_code = nullCode;
					continue;
				}
				if (old_code == nullCode) {
					pixelStack[top++] = suffixTable[code];
					old_code = code;
					first = code;
					continue;
				}
				in_code = code;
				// A code not yet in the table stands for the previous string plus that string's
				// first character.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = old_code;
				}
				// Walks the chain back to a root code, pushing characters in reverse so pops come
				// out in order.
				while (code > clear) {
					pixelStack[top++] = suffixTable[code];
					code = prefixTable[code];
				}
				first = suffixTable[code] & 0xff;

				// Add a new string to the string table,

				if (available >= MAX_TABLE_SIZE) {
					// The table is full at 4096 entries, so decoding stops here.
					break;
				}
				pixelStack[top++] = (byte) first;
				prefixTable[available] = (short) old_code;
				suffixTable[available] = (byte) first;
				available++;
				if (((available & code_mask) == 0)
						&& (available < MAX_TABLE_SIZE)) {
					// Codes widen when the next free entry needs another bit: at available 512 the
					// mask grows from 511 to 1023 and codes become 10 bits.
					code_size++;
					code_mask += available;
				}
				old_code = in_code;
			}

			// Pop a pixel off the pixel stack.

			top--;
			indexPixels[pi++] = pixelStack[top];
			i++;
		}

		for (i = pi; i < npix; i++) {
			indexPixels[i] = 0; // clear missing pixels
		}
	}

	/**
	 * Returns true if an error was encountered during reading/decoding
	 */
	public boolean hasError() {
		return status != STATUS_OK;
	}

	/**
	 * Initializes or re-initalizes reader
	 */
	protected void init() {
		status = STATUS_OK;
		frameCount = 0;
		frames = new Vector<GifFrame>();
		image = null;
		previousImage = null;
		lastDisposal = 0;
		disposal = 0;
		loopCount = 1;
		globalColorTable = null;
		localColorTable = null;
	}

	/**
	 * Reads a single byte from the input stream.
	 */

	protected int readByte() {
		int curByte = 0;
		try {
			// At end of stream this returns -1 without touching status, so callers receive -1 as
			// data.
			curByte = inputStream.read();
		} catch (Exception e) {
			status = STATUS_FORMAT_ERROR;
		}
		return curByte;
	}

	/**
	 * Reads next variable length block from input.
	 * 
	 * @return number of bytes stored in "buffer"
	 */
	protected int readBlock() {
		int n = 0;
		// Sub-blocks hold at most 255 bytes, which always fits block.
		blockSize = readByte();
		if (blockSize > 0) {
			try {
				int k = 0;
				while (n < blockSize) {
					k = inputStream.read(block, n, blockSize - n);
					if (k == -1)
						break;
					n += k;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (n < blockSize) {
				status = STATUS_FORMAT_ERROR;
			}
		}

		return n;
	}

	/**
	 * Reads color table as 256 RGB integer values
	 * 
	 * @param ncolors
	 *            int number of colors to read
	 * @return int array containing 256 colors (packed ARGB with full alpha)
	 */
	protected int[] readColorTable(int ncolors) {

		// A full 256-colour table is 768 bytes, read until complete or end of stream; a shorter
		// total marks a format error.
		int nbytes = 3 * ncolors;
		int[] tab = null;
		byte[] c = new byte[nbytes];
		int n = 0;

		try {
			int k;
			while (n < nbytes && (k = inputStream.read(c, n, nbytes - n)) > 0) {
				n += k;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (n < nbytes) {
			status = STATUS_FORMAT_ERROR;
		} else {
			tab = new int[256]; // max size to avoid bounds checks
			int i = 0;
			int j = 0;
			while (i < ncolors) {
				int r = ((int) c[j++]) & 0xff;
				int g = ((int) c[j++]) & 0xff;
				int b = ((int) c[j++]) & 0xff;
				// Packed as 0xFFRRGGBB, so no colour read here equals 0.
				tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}

		return tab;
	}

	/**
	 * Main file parser. Reads GIF content blocks.
	 */
	protected void readContents() {
		// read GIF file content blocks
		boolean done = false;
		// Thread.interrupted also clears the flag. An interrupted read keeps the frames decoded so
		// far.
		while (!(done || hasError()|| Thread.interrupted())) {
			int code = readByte();
			switch (code) {

			case 0x2C: // image separator
				try {
					readFrame();
				} catch (OutOfMemoryError e) {
					// frameCount is raised before the frame bitmaps are created, so an
					// OutOfMemoryError there is undone here; earlier frames are kept.
					frameCount--;
					System.gc();
					System.gc();
					done = true;
				}
				break;

			case 0x21: // extension
				code = readByte();
				switch (code) {
				case 0xf9: // graphics control extension
					readGraphicControl();
					break;

				case 0xff: // application extension
					readBlock();
					String app = "";
					// The application identifier is the 11-byte first sub-block.
					for (int i = 0; i < 11; i++) {
						app += (char) block[i];
					}
					if (app.equals("NETSCAPE2.0")) {
						readNetscapeExtension();
					} else {
						skipBlocks(); // don't care
					}
					break;

				case 0xfe:// comment extension
					skipBlocks();
					break;

				case 0x01:// plain text extension
					skipBlocks();
					break;

				default: // uninteresting extension
					skipBlocks();
				}
				break;

			case 0x3b: // terminator
				done = true;
				break;

			default:
				status = STATUS_FORMAT_ERROR;
			}
		}
	}

	/**
	 * Reads Graphics Control Extension values
	 */
	protected void readGraphicControl() {
		readByte(); // block size
		int packed = readByte(); // packed fields
		// Bits 2-4 are the disposal code: 1 keeps the frame, 2 restores the background, 3 restores
		// the frame before it.
		disposal = (packed & 0x1c) >> 2; // disposal method
		if (disposal == 0) {
			disposal = 1; // elect to keep old image if discretionary
		}
		hasTransparency = ((packed & 1) != 0);
		// Stored in hundredths of a second: 5 becomes 50 ms.
		delay = readShort() * 10; // delay in milliseconds
		transparentIndex = readByte(); // transparent color index
		readByte(); // block terminator
	}

	/**
	 * Reads GIF file header information.
	 */
	protected void readHeader() {
		String id = "";
		for (int i = 0; i < 6; i++) {
			id += (char) readByte();
		}
		// Only the "GIF" signature is checked, not the version in bytes 4-6.
		if (!id.startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}

		readScreenDescriptor();
		if (hasGlobalColorTable && !hasError()) {
			globalColorTable = readColorTable(globalColorTableSize);
			if (globalColorTable != null && backgroundColorIndex >= 0
					&& backgroundColorIndex < globalColorTable.length) {
				backgroundColor = globalColorTable[backgroundColorIndex];
			}
		}
	}

	/**
	 * Reads next frame image
	 */
	protected void readFrame() {
		frameX = readShort(); // (sub)image position & size
		frameY = readShort();
		frameWidth = readShort();
		frameHeight = readShort();
		// Truncated input makes readShort return -1, which these checks catch. The product check
		// keeps width * height within int.
		if (frameX < 0 || frameY < 0 || frameWidth < 0 || frameHeight < 0
				|| (long) frameWidth * frameHeight > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		int packed = readByte();
		hasLocalColorTable = (packed & 0x80) != 0; // 1 - local color table
													// flag
		localColorTableSize = (int) Math.pow(2, (packed & 0x07) + 1);
		interlaced = (packed & 0x40) != 0;
		if (hasLocalColorTable) {
			localColorTable = readColorTable(localColorTableSize);
			activeColorTable = localColorTable;
		} else {
			activeColorTable = globalColorTable;
			if (backgroundColorIndex == transparentIndex) {
				backgroundColor = 0;
			}
		}
		int save = 0;
		boolean applyTransparency = hasTransparency
				&& activeColorTable != null && transparentIndex >= 0
				&& transparentIndex < activeColorTable.length;
		// The transparent slot is zeroed in place in the active table, possibly the shared global
		// one. It is restored after rendering so later frames see the real colour.
		if (applyTransparency) {
			save = activeColorTable[transparentIndex];
			activeColorTable[transparentIndex] = 0;
		}

		if (activeColorTable == null) {
			status = STATUS_FORMAT_ERROR;
		}

		if (!hasError()) {
			decodeLzw();
			skipBlocks();
			if (!hasError()) {
				frameCount++;
				image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444); // create
																				// new
																				// image
				renderFrame();

				// frames is locked so that getFrame and getDelay on another thread see a
				// consistent list.
				synchronized (frames) {
					frames.addElement(new GifFrame(image, delay)); // add image
																	// to list
																	// of
																	// frames
					if (applyTransparency) {
						activeColorTable[transparentIndex] = save;
					}
					prepareNextFrame();
				}
			}
		}
	}

	/**
	 * Reads Logical Screen Descriptor
	 */
	protected void readScreenDescriptor() {
		width = readShort(); // logical screen size
		height = readShort();
		if (width < 0 || height < 0
				|| (long) width * height > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		int packed = readByte();
		hasGlobalColorTable = (packed & 0x80) != 0; // 1 : global color table
													// flag
		// 2-4 : color resolution
		// 5 : gct sort flag
		globalColorTableSize = 2 << (packed & 7); // 6-8 : gct size
		backgroundColorIndex = readByte(); // background color index
		pixelAspectRatio = readByte(); // pixel aspect ratio
	}

	/**
	 * Reads Netscape extenstion to obtain iteration count
	 */
	protected void readNetscapeExtension() {
		do {
			readBlock();

			// Sub-block id 1 carries the loop count, little-endian: bytes 05 00 give 5, and 0
			// means loop forever.
			if (block[0] == 1) {
				// loop count sub-block
				int b1 = ((int) block[1]) & 0xff;
				int b2 = ((int) block[2]) & 0xff;
				loopCount = (b2 << 8) | b1;
			}

		} while ((blockSize > 0) && !hasError());
	}

	/**
	 * Reads next 16-bit value, LSB first
	 */
	protected int readShort() {
		// read 16-bit value, LSB first
		return readByte() | (readByte() << 8);
	}

	/**
	 * Skips variable length blocks up to and including next zero length block.
	 */
	protected void skipBlocks() {
		// Sub-blocks are read until the zero-length terminator or an error.
		do {
			readBlock();
		} while ((blockSize > 0) && !hasError());
	}

	private static class GifFrame {
		public GifFrame(Bitmap im, int del) {
			image = im;
			delay = del;
		}

		public Bitmap image;
		public int delay;
	}

	/**
	 * Recycles every frame bitmap and empties the list; bitmaps returned earlier by getFrame
	 * become unusable.
	 */
	public void recycle() {
		if (frames != null) {
			synchronized (frames) {
				for (GifFrame gifFrame : frames) {
					if (gifFrame != null) {
						if (gifFrame.image != null
								&& !gifFrame.image.isRecycled()) {
							gifFrame.image.recycle();
							gifFrame.image = null;
						}
					}
				}
			}
			frames.clear();
		}
	}

}
