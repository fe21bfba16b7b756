/*
 * Decodes GIF frames one at a time into a GifObject's canvas and bitmap, keeping per-frame parsing
 * state in the decoder's own fields. decodeNext parses the header and allocates the canvas once.
 * readContents then walks blocks until one image is decoded: a graphic control extension sets
 * disposal, transparency and delay, readImage picks a palette, decodeImageData expands the LZW
 * data into index bytes, and setPixels composes them onto the canvas and pushes it into the
 * bitmap. The previous frame's rectangle and disposal are kept in the GifObject so the next call
 * can clear that area first, and at the trailer the stream rewinds so the frames loop.
 */
package com.tencent.qqpicshow.ui.view.gif;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Arrays;

public class GifDecoder {
    /**
     * Size of the LZW prefix and suffix tables; no entries are added once the next free code
     * reaches it, and the code width never grows past 12 bits.
     */
    private static final int MaxStackSize = 4096;

    private int[] localColorTable = new int[256];
    private byte[] block = new byte[256];
    /**
     * Length byte of the last sub-block read; the skip loops stop when it is 0, or negative at end
     * of stream.
     */
    private int blockSize = 0;
    private int imageX;
    private int imageY;
    private int imageWidth;
    private int imageHeight;
    private boolean interlace;
    private boolean hasLocalColorTable;
    private int localColorTableSize;
    /**
     * Palette used by setPixels for the current frame, either localColorTable or the global table.
     */
    private int[] activeColorTable;

    private int disposalMethod = 0;
    private boolean transparency = false;
    private int delay = 0;
    private int transparentIndex;

    /**
     * LZW dictionary, output stack and index buffer, allocated on first use and reused for every
     * frame.
     */
    private short[] prefix;
    private byte[] suffix;
    private byte[] pixelStack;
    private byte[] pixels;

    /**
     * A frame with no control extension therefore gets disposal 0, no transparency and delay 0,
     * and with delay 0 the engine decodes the next frame on its following tick.
     */
    private void reset() {
        disposalMethod = 0;
        transparency = false;
        delay = 0;
    }

    /**
     * Once status is not parsing, including after free, this returns at once, so a failed
     * GifObject is never decoded again. Only the first call reads the header and allocates a
     * bitmap and a width*height int canvas.
     */
    public void decodeNext(GifView v) {
        GifObject gif = v.gifObject;
        if (gif.err()) {
            return;
        }
        if (!gif.initialized) {
            readHeader(gif);
            if (gif.err()) {
                return;
            }
            if (null != gif.image) {
                gif.image.recycle();
            }
            gif.image = Bitmap.createBitmap(gif.width,
                    gif.height, Bitmap.Config.ARGB_4444);
            gif.pixels = new int[gif.width * gif.height];
            gif.initialized = true;
        }
        reset();
        readContents(gif);
    }

    private void setPixels(GifObject gif) {
        int pass = 1;
        int inc = 8;
        int iline = 0;
        try {
            // Disposal 2 of the previous frame: fill its rectangle, clamped to the canvas, with 0
            // if this frame uses transparency, else with the background color; other disposal
            // values leave the canvas as it is.
            if (gif.lastDispose == 2) {
                int c = transparency ? 0 : gif.bgColor;
                int right = Math.min(gif.lrx + gif.lrw, gif.width);
                int bottom = Math.min(gif.lry + gif.lrh, gif.height);
                for (int y = gif.lry; y < bottom && right > gif.lrx; y++) {
                    Arrays.fill(gif.pixels, y * gif.width + gif.lrx, y * gif.width + right, c);
                }
            }
            for (int i = 0; i < imageHeight; i++) {
                int line = i;
                if (interlace) {
                    if (iline >= imageHeight) {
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
                        }
                    }
                    line = iline;
                    iline += inc;
                }
                line += imageY;
                // Rows below the canvas are dropped and each row is cut at the right edge; sx
                // restarts at i*imageWidth for every row, so cut pixels don't shift later rows.
                if (line < gif.height) {
                    int dx = line * gif.width + imageX;
                    int dlim = dx + imageWidth;
                    if ((line * gif.width + gif.width) < dlim) {
                        dlim = line * gif.width + gif.width;
                    }

                    int sx = i * imageWidth;
                    while (dx < dlim) {
                        int index = (pixels[sx++]) & 0xff;
                        int c = activeColorTable[index];
                        // A zero color, which readImage gives the transparent slot, leaves the
                        // pixel from earlier frames showing.
                        if (c != 0) {
                            gif.pixels[dx] = c;
                        }
                        dx++;
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (StackOverflowError e) {
        } catch (Exception e) {
            Log.e("GifView decode setpixel", e.toString());
        }
        // Reached even after a caught error, so the bitmap always receives whatever the canvas
        // holds.
        gif.image.setPixels(gif.pixels, 0, gif.width, 0, 0, gif.width,
                gif.height);
        gif.delay = delay;
    }

    /**
     * Codes are read least-significant bit first from the sub-blocks. Each code's string is pushed
     * onto pixelStack in reverse order, and one pixel is popped per pass of the outer loop.
     * Decoding stops at end-of-information, an out-of-range code, a full table or the end of the
     * data, and any pixels not reached are set to index 0.
     */
    private void decodeImageData(GifObject gif) {
        final int NullCode = -1;
        int npix = imageWidth * imageHeight;

        if ((pixels == null) || (pixels.length < npix)) pixels = new byte[npix];
        if (prefix == null) prefix = new short[MaxStackSize];
        if (suffix == null) suffix = new byte[MaxStackSize];
        if (pixelStack == null) pixelStack = new byte[MaxStackSize + 1];

        int data_size = gif.read();
        // A minimum code size above 11 would make the first codes wider than 12 bits, so the frame
        // is blanked and flagged instead.
        if (data_size < 0 || data_size > 11) {
            Arrays.fill(pixels, 0, npix, (byte) 0);
            gif.status = GifObject.STATUS_FORMAT_ERROR;
            return;
        }
        // Example with data_size 8: clear is 256, end-of-information 257, the first free code 258,
        // and codes start 9 bits wide with mask 511.
        int clear = 1 << data_size;
        int end_of_information = clear + 1;
        int available = clear + 2;
        int old_code = NullCode;
        int code_size = data_size + 1;
        int code_mask = (1 << code_size) - 1;
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }

        int datum, bits, count, first, top, pi, bi;
        datum = bits = count = first = top = pi = bi = 0;

        for (int i = 0; i < npix; ) {
            // top is 0 when the stack is empty, so a new code must be read before more pixels can
            // be output.
            if (top == 0) {
                // Append the next byte above the bits still held in datum, loading a new sub-block
                // when the current one is used up; an empty or missing block ends decoding.
                if (bits < code_size) {
                    if (count == 0) {
                        count = readBlock(gif);
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    datum += ((block[bi]) & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }

                int code = datum & code_mask;
                datum >>= code_size;
                bits -= code_size;

                if ((code > available) || (code == end_of_information)) {
                    break;
                }
                if (code == clear) {
                    code_size = data_size + 1;
                    code_mask = (1 << code_size) - 1;
                    available = clear + 2;
                    old_code = NullCode;
                    continue;
                }
                // The first code after a clear outputs its single index and starts the chain
                // without adding a table entry.
                if (old_code == NullCode) {
                    pixelStack[top++] = suffix[code];
                    old_code = code;
                    first = code;
                    continue;
                }
                int in_code = code;
                // A code equal to the next free code is not in the table yet: its string is the
                // previous string plus that string's first index, so first is pushed now and
                // old_code is expanded.
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = old_code;
                }
                while (code > clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = (suffix[code]) & 0xff;
                if (available >= MaxStackSize) {
                    break;
                }
                pixelStack[top++] = (byte) first;
                // The new entry is the previous code's string followed by the first index of the
                // current string.
                prefix[available] = (short) old_code;
                suffix[available] = (byte) first;
                available++;
                // Widen codes by one bit when the next free code passes the mask; at 512 the width
                // goes from 9 to 10 bits and the mask from 511 to 1023.
                if (((available & code_mask) == 0)
                        && (available < MaxStackSize)) {
                    code_size++;
                    code_mask += available;
                }
                old_code = in_code;
            }
            top--;
            pixels[pi++] = pixelStack[top];
            i++;
        }
        for (int i = pi; i < npix; i++) {
            pixels[i] = 0;
        }
    }

    /**
     * Reads a length byte, then up to that many bytes into block, looping over partial reads.
     * Returns the count actually read, which is 0 for a terminator or at end of stream; a short
     * block sets a format error.
     */
    private int readBlock(GifObject gif) {
        blockSize = gif.read();
        int n = 0, count;
        if (blockSize > 0) {
            try {
                while (n < blockSize) {
                    count = gif.read(block, n, blockSize - n);
                    if (count == -1) {
                        break;
                    }
                    n += count;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (n < blockSize) {
                gif.status = GifObject.STATUS_FORMAT_ERROR;
            }
        }
        return n;
    }

    /**
     * Reads ncolors RGB triples in a single read and packs each as an opaque ARGB int, so bytes
     * 0x12, 0x34, 0x56 become 0xff123456. Too few bytes flags a format error and leaves table
     * unchanged.
     */
    private void readColorTable(GifObject gif, int[] table, int ncolors) {
        int nbytes = 3 * ncolors;
        byte[] c = new byte[nbytes];
        int n = 0;
        try {
            n = gif.read(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (n < nbytes) {
            gif.status = GifObject.STATUS_FORMAT_ERROR;
        } else {
            int i = 0, j = 0;
            while (i < ncolors) {
                int r = (c[j++]) & 0xff;
                int g = (c[j++]) & 0xff;
                int b = (c[j++]) & 0xff;
                table[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    private void readContents(GifObject gif) {
        boolean done = false;
        while (!(done || gif.err())) {
            int code = gif.read();
            // GIF block markers: 0x2C is an image descriptor, 0x21 an extension (0xF9 graphic
            // control, 0xFF application) and 0x3B the trailer.
            switch (code) {
                case 0x2C:
                    readImage(gif);
                    done = true;
                    break;

                case 0x21:
                    switch (gif.read()) {
                        case 0xf9:
                            readGraphicControlExt(gif);
                            break;

                        // The first sub-block holds the 11-character identifier; either branch
                        // then consumes the remaining sub-blocks.
                        case 0xff:
                            readBlock(gif);
                            String app = "";
                            for (int i = 0; i < 11; i++) {
                                app += (char) block[i];
                            }
                            if (app.equals("NETSCAPE2.0")) {
                                readNetscapeExt(gif);
                            } else skip(gif);
                            break;

                        default:
                            skip(gif);
                            break;
                    }
                    break;

                case 0:
                    break;

                // Rewind to the mark set after the header, clear the canvas and drop any pending
                // disposal; the loop goes on, so the first frame is read again in this same call.
                case 0x3b:
                    gif.resetStream();
                    Arrays.fill(gif.pixels, 0);
                    gif.lastDispose = 0;
                    break;

                default:
                    gif.status = GifObject.STATUS_FORMAT_ERROR;
                    break;
            }
        }
    }

    /**
     * The first and last reads are the block size and terminator, both discarded. Packed 0x09
     * gives disposal 2 with transparency on, and a disposal of 0 counts as 1. The delay is in
     * hundredths of a second, so 5 becomes 50 ms, and 0 becomes 100 ms.
     */
    private void readGraphicControlExt(GifObject gif) {
        gif.read();
        int packed = gif.read();
        disposalMethod = (packed & 0x1c) >> 2;
        if (disposalMethod == 0) {
            disposalMethod = 1;
        }
        transparency = (packed & 1) != 0;
        delay = gif.readShort() * 10;
        if (delay == 0) delay = 100;
        transparentIndex = gif.read();
        gif.read();
    }

    /**
     * Only the first three of the six signature bytes are checked. The global table is always a
     * 256-entry array, so any bgIndex from 0 to 255 hits an entry. The mark goes after the global
     * table so the trailer rewinds to the first frame.
     */
    private void readHeader(GifObject gif) {
        String id = "";
        for (int i = 0; i < 6; i++) {
            id += (char) gif.read();
        }
        if (!id.startsWith("GIF")) {
            gif.status = GifObject.STATUS_FORMAT_ERROR;
            return;
        }
        readLSD(gif);
        if (gif.gctFlag && !gif.err()) {
            gif.gct = new int[256];
            readColorTable(gif, gif.gct, gif.gctSize);
            if (gif.bgIndex >= 0 && gif.bgIndex < gif.gct.length) {
                gif.bgColor = gif.gct[gif.bgIndex];
            }
        }
        gif.markHeaderOffset();
    }

    private void readImage(GifObject gif) {
        imageX = gif.readShort();
        imageY = gif.readShort();
        imageWidth = gif.readShort();
        imageHeight = gif.readShort();

        int packed = gif.read();
        hasLocalColorTable = (packed & 0x80) != 0;
        interlace = (packed & 0x40) != 0;
        // A low value of 7 gives 256 entries, and 0 gives 2.
        localColorTableSize = 2 << (packed & 7);

        if (hasLocalColorTable) {
            readColorTable(gif, localColorTable, localColorTableSize);
            activeColorTable = localColorTable;
        }
        else {
            activeColorTable = gif.gct;
            if (gif.bgIndex == transparentIndex)	//transparent color if any
            {
                // This changes gif.bgColor itself, so later disposal-2 fills also use 0.
                gif.bgColor = 0;
            }
        }
        if (activeColorTable == null || imageWidth < 0 || imageHeight < 0
                || (long) imageWidth * imageHeight > Integer.MAX_VALUE) {
            gif.status = GifObject.STATUS_FORMAT_ERROR;
        }
        if (gif.err()) {
            return;
        }
        int save = 0;
        boolean replaced = false;
        // The slot is zeroed only while this frame is composed and then restored, because the
        // global table is reused by later frames.
        if (transparency && transparentIndex >= 0 && transparentIndex < activeColorTable.length) {
            save = activeColorTable[transparentIndex];
            activeColorTable[transparentIndex] = 0;
            replaced = true;
        }
        decodeImageData(gif);
        setPixels(gif);
        if (replaced) {
            activeColorTable[transparentIndex] = save;
        }
        // Record this frame's rectangle and disposal for the next setPixels, then consume the
        // remaining image sub-blocks up to the terminator.
        saveLastFrameInfo(gif);
        skip(gif);
        if (gif.err()) {
            return;
        }
    }

    /**
     * A non-positive size, or one whose pixel count overflows an int, is a format error.
     */
    private void readLSD(GifObject gif) {
        gif.width = gif.readShort();
        gif.height = gif.readShort();
        int packed = gif.read();
        gif.gctFlag = (packed & 0x80) != 0;
        gif.gctSize = 2 << (packed & 7);
        gif.bgIndex = gif.read();
        gif.pixelAspect = gif.read();
        if (gif.width <= 0 || gif.height <= 0
                || (long) gif.width * gif.height > Integer.MAX_VALUE) {
            gif.status = GifObject.STATUS_FORMAT_ERROR;
        }
    }

    /**
     * The extension's sub-blocks are read until a zero-length one, end of stream or an error, and
     * their contents are not used.
     */
    private void readNetscapeExt(GifObject gif) {
        do {
            readBlock(gif);
        } while ((blockSize > 0) && !gif.err());
    }

    private void skip(GifObject gif) {
        do {
            readBlock(gif);
        } while ((blockSize > 0) && !gif.err());
    }

    private void saveLastFrameInfo(GifObject gif) {
        gif.lastDispose = this.disposalMethod;
        gif.lrx = imageX;
        gif.lry = imageY;
        gif.lrw = imageWidth;
        gif.lrh = imageHeight;
    }
}
