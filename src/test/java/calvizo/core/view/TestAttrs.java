/*
 * Builds a parser over an in-memory binary XML document that holds one element named "v", with the
 * given pairs as its attributes. It returns the parser on that element, so it can be read as an
 * AttributeSet. The string pool's size decides where the element starts, so the attribute records
 * are first written to a side buffer and copied in after the pool.
 */
package calvizo.core.view;

import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** 名前空間なしの属性を、レイアウトと同じ aapt 形式のバイナリXMLにして返す. */
public final class TestAttrs {

	/** @param kv 属性名と値の組（値: String、"@数字" はリソース参照、Integer、Float、Boolean） */
	public static AttributeSet of(Object... kv) throws Exception {
		// Index 0 is the element's name, which the start chunk refers to by that index.
		List<String> pool = new ArrayList<String>();
		pool.add("v");
		int n = kv.length / 2, chars = 0;
		ByteBuffer at = ByteBuffer.allocate(20 * n).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < n; i++) {
			Object v = kv[i * 2 + 1];
			String s = String.valueOf(v);
			int name = idx(pool, (String) kv[i * 2]), raw = -1;
			int type = v instanceof Integer ? 0x10 : v instanceof Float ? 4 : v instanceof Boolean ? 0x12 : s.startsWith("@") ? 1 : 3;
			// A String beginning with "@" becomes a reference whose data is the number after it,
			// so "@5" gives type 1 and data 5. Only plain strings get a raw value: their pool
			// index.
			int data = type == 4 ? Float.floatToIntBits((Float) v) : type == 0x12 ? ((Boolean) v ? -1 : 0)
					: type == 3 ? (raw = idx(pool, s)) : Integer.parseInt(s.replace("@", ""));
			at.putInt(-1).putInt(name).putInt(raw).putShort((short) 8).put((byte) 0).put((byte) type).putInt(data);
		}
		for (String s : pool) {
			chars += s.length() + 2;
		}
		// Each string is stored as a length, its UTF-16 chars and a zero terminator. For ("text",
		// "hi") the pool is v, text, hi, so chars is 13, head is 40 and poolSize rounds 66 up to
		// 68.
		int head = 28 + 4 * pool.size(), poolSize = (head + chars * 2 + 3) & ~3;
		ByteBuffer b = ByteBuffer.allocate(68 + poolSize + 20 * n).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 3).putShort((short) 8).putInt(b.capacity());
		b.putShort((short) 1).putShort((short) 28).putInt(poolSize).putInt(pool.size()).putLong(0).putInt(head).putInt(0);
		for (int i = 0, off = 0; i < pool.size(); off += (pool.get(i++).length() + 2) * 2) {
			b.putInt(off);
		}
		for (String s : pool) {
			b.putShort((short) s.length()).asCharBuffer().put(s);
			// Writing through the char view does not move b, so the position is advanced past the
			// chars and the terminator, which stays zero.
			b.position(b.position() + s.length() * 2 + 2);
		}
		b.position(8 + poolSize);
		b.putShort((short) 0x102).putShort((short) 16).putInt(36 + 20 * n).putInt(1).putInt(-1).putInt(-1).putInt(0);
		b.putShort((short) 20).putShort((short) 20).putShort((short) n).putInt(0).putShort((short) 0).put(at.array());
		b.putShort((short) 0x103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(0);
		XmlResourceParser p = new XmlBlock(b.array()).newParser();
		while (p.next() != XmlResourceParser.START_TAG) {
		}
		return p;
	}

	/**
	 * A repeated name or value reuses its first index, including "v".
	 */
	private static int idx(List<String> pool, String s) {
		if (!pool.contains(s)) {
			pool.add(s);
		}
		return pool.indexOf(s);
	}
}
