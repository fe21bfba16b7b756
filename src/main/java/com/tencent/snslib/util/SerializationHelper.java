/*
 * Turns a Serializable object into bytes and back with Java object streams. Both directions log
 * any exception and return null, so callers must check for null.
 */
package com.tencent.snslib.util;

import com.tencent.snslib.statistics.TSLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Java serialization to and from bytes; a failure is logged and gives null. */
public class SerializationHelper {
	public static byte[] serialize(Serializable obj) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		} catch (Exception e) {
			TSLog.e("serialize failed", e);
			return null;
		}
		// This runs after the try has closed the object stream, which flushes its buffered data
		// into bytes.
		return bytes.toByteArray();
	}

	public static Object deserialize(byte[] bytes) {
		// Null bytes throw inside the resource setup, are caught, and also give null.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		} catch (Exception e) {
			TSLog.e("deserialize failed", e);
			return null;
		}
	}
}
