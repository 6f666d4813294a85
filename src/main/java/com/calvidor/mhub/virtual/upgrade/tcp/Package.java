/*
 * Models one frame of the upgrade protocol: a one-byte type, a one-byte version and an optional
 * payload after an 8-byte header. toBytes writes type, version, a little-endian payload length and
 * two zero bytes, then the payload; the byte-array constructor reads that layout back, taking the
 * length from offset 2.
 */
package com.calvidor.mhub.virtual.upgrade.tcp;

import com.calvidor.mhub.virtual.upgrade.utils.ConversionTypeUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Package {

    private int mPackType;
    private int mVersion;
    private byte[] mData;

    public Package() {
    }

    public Package(int packType, int version, byte[] data) {
        mPackType = packType;
        mVersion = version;
        mData = data;
    }

    /**
     * Rejects input shorter than the header, or input whose declared length exceeds the bytes
     * after the header; trailing extra bytes are ignored. Type and version are sign-extended from
     * their bytes, so a type byte of 0x80 reads back as -128.
     */
    public Package(byte[] buffer) {
        if (buffer == null || buffer.length < 8) {
            throw new IllegalArgumentException("buffer is invalid.");
        }

        this.mPackType = buffer[0];
        this.mVersion = buffer[1];
        int len = ConversionTypeUtils.getReverseBytesInt(buffer, 2);
        if (len > buffer.length - 8) {
            throw new IllegalArgumentException("buffer is invalid.");
        }
        // With a declared length of 0, mData stays null, as in a package built with no payload.
        if (len > 0) {
            mData = new byte[len];
            System.arraycopy(buffer, 8, mData, 0, len);
        }
    }

    public int getPackType() {
        return mPackType;
    }

    public int getVersion() {
        return mVersion;
    }

    public byte[] getData() {
        return mData;
    }

    public byte[] toBytes() {
        // A null payload is written with length 0. A 3-byte payload gives an 11-byte array: 1
        // type, 1 version, 4 length, 2 zero bytes, then 3 data bytes.
        int len = mData == null ? 0 : mData.length;
        ByteBuffer buffer = ByteBuffer.allocate(8 + len);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The casts keep only the low 8 bits of type and version.
        buffer.put((byte) mPackType);
        buffer.put((byte) mVersion);
        buffer.putInt(len);
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);
        if (len > 0) {
            buffer.put(mData);
        }

        return buffer.array();
    }

}
