package calvizo.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import calvizo.core.exception.R2SystemException;

/** DateFormatUtil, UrlBuilderUtil, KeyValueUtil */
public class FormatUtilTest {

	@Test
	public void dateFormatIsSharedPerPattern() {
		DateFormat f = new DateFormatUtil().get("yyyy/MM/dd HH:mm");
		assertSame(f, new DateFormatUtil().get("yyyy/MM/dd HH:mm"));
		assertEquals("2014/01/02 03:04", f.format(new GregorianCalendar(2014, 0, 2, 3, 4).getTime()));
	}

	@Test
	public void urlGetsEncodedQueryParameters() throws Exception {
		assertEquals("http://x/api?q=a+b%26c&n=%E6%97%A5",
				UrlBuilderUtil.build("http://x/api").append("q", "a b&c").append("n", "日").toUrlString());
		assertEquals("http://x/?p=1&k=v", UrlBuilderUtil.build("http://x/?p=1").append("k", "v").toUrlString());
		try {
			UrlBuilderUtil.build("http://x/", "no-such-charset").append("k", "v");
			fail();
		} catch (R2SystemException e) {
			// expected
		}
	}

	@Test
	public void keyValueListFindsByKey() {
		List<KeyValue<Integer, String>> list = KeyValueUtil.<Integer, String> list().add(1, "一").add(2, "二").get();
		assertEquals("二", KeyValueUtil.findKeyValue(list, 2).value);
		assertNull(KeyValueUtil.findKeyValue(list, 3));
	}
}
