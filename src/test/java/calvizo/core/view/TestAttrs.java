package calvizo.core.view;

import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 名前空間なしの属性を持つ要素1つを、aapt と同じバイナリXMLにして AttributeSet として返す
 * （レイアウトから生成されたビューと同じ読み方になる）.
 */
public final class TestAttrs {

	/**
	 * @param kv 属性名と値の組。値は String（"@数字" はリソース参照）、Integer、Float、Boolean
	 */
	public static AttributeSet of(Object... kv) throws Exception {
		List<String> pool = new ArrayList<String>();
		pool.add("v");
		int n = kv.length / 2;
		ByteBuffer at = buf(20 * n);
		for (int i = 0; i < n; i++) {
			Object v = kv[i * 2 + 1];
			int name = idx(pool, (String) kv[i * 2]), type, data, raw = -1;
			if (v instanceof Integer) {
				type = 0x10;
				data = (Integer) v;
			} else if (v instanceof Float) {
				type = 0x04;
				data = Float.floatToIntBits((Float) v);
			} else if (v instanceof Boolean) {
				type = 0x12;
				data = (Boolean) v ? -1 : 0;
			} else if (((String) v).startsWith("@")) {
				type = 0x01;
				data = Integer.parseInt(((String) v).substring(1));
			} else {
				type = 0x03;
				data = raw = idx(pool, (String) v);
			}
			at.putInt(-1).putInt(name).putInt(raw).putShort((short) 8).put((byte) 0).put((byte) type).putInt(data);
		}
		int chars = 0;
		for (String s : pool) {
			chars += s.length() + 2;
		}
		int head = 28 + 4 * pool.size(), poolSize = (head + chars * 2 + 3) & ~3;
		ByteBuffer b = buf(8 + poolSize + 36 + 20 * n + 24);
		b.putShort((short) 3).putShort((short) 8).putInt(b.capacity());
		b.putShort((short) 1).putShort((short) 28).putInt(poolSize).putInt(pool.size()).putInt(0).putInt(0).putInt(head).putInt(0);
		for (int i = 0, off = 0; i < pool.size(); off += (pool.get(i++).length() + 2) * 2) {
			b.putInt(off);
		}
		for (String s : pool) {
			b.putShort((short) s.length());
			for (char c : s.toCharArray()) {
				b.putChar(c);
			}
			b.putShort((short) 0);
		}
		b.position(8 + poolSize);
		b.putShort((short) 0x102).putShort((short) 16).putInt(36 + 20 * n).putInt(1).putInt(-1);
		b.putInt(-1).putInt(0).putShort((short) 20).putShort((short) 20).putShort((short) n).putInt(0).putShort((short) 0);
		b.put(at.array());
		b.putShort((short) 0x103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(0);
		XmlResourceParser p = new XmlBlock(b.array()).newParser();
		while (p.next() != XmlResourceParser.START_TAG) {
		}
		return p;
	}

	private static ByteBuffer buf(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static int idx(List<String> pool, String s) {
		if (!pool.contains(s)) {
			pool.add(s);
		}
		return pool.indexOf(s);
	}
}
