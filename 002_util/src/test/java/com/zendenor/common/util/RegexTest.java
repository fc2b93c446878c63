/*
 * Checks the Regex helpers: group capture into ResultSet rows, first or all matches, counted
 * replacement, {$name} placeholder filling, and whole versus partial matching.
 */
package com.zendenor.common.util;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RegexTest {

	private static final String ROW = "<name>(.*?)</name><age>(.*?)</age>";

	@Test
	public void matchesGiveGroupsInOrder() {
		ResultSet rs = Regex.matchSRowMField("<name>tom</name><age>18</age>", ROW);
		assertEquals("tom", rs.getString(0));
		assertEquals(18, rs.getInt(1));
		// No match gives null rather than an empty ResultSet.
		assertNull(Regex.matchSRowMField("nothing", ROW));

		List<ResultSet> rows = Regex.matchMRowMField("<name>a</name><age>1</age>x<name>b</name><age>2</age>", ROW);
		assertEquals(2, rows.size());
		assertEquals("b", rows.get(1).getString(0));
		assertEquals(2, rows.get(1).getInt(1));

		assertEquals("x", Regex.matchSRowSField("<a>x</a><a>y</a>", "<a>(.*?)</a>", false));
		// true returns the whole match, false only the first group.
		assertEquals("<a>x</a>", Regex.matchSRowSField("<a>x</a><a>y</a>", "<a>(.*?)</a>", true));
		assertNull(Regex.matchSRowSField("none", "<a>(.*?)</a>", false));
		// The uppercase <A> matches too, so matching ignores case.
		List<String> all = Regex.matchMRowSField("<A>x</A><a>y</a>", "<a>(.*?)</a>", false);
		assertEquals("[x, y]", all.toString());
	}

	@Test
	public void replaceAndMatch() {
		// The count limits replacements: 1 replaces only the first run of digits, 0 replaces all
		// of them.
		assertEquals("abc#ddd123", Regex.replace("abc1ddd123", "\\d+", "#", 1));
		assertEquals("abc#ddd#", Regex.replace("abc1ddd123", "\\d+", "#", 0));

		assertEquals("hi tom, {$age}", Regex.replaceParamValue("hi {$name}, {$age}", "name", "tom"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", "tom");
		params.put("age", "18");
		assertEquals("hi tom, 18", Regex.replaceParamValue("hi {$name}, {$age}", params));
		// The value is inserted literally, so $5 is not read as a group reference.
		assertEquals("cost $5", Regex.replaceParamValue("cost {$p}", "p", "$5"));
		params.put("a.b", "C:\\dir");
		// The key's dot is literal, so {$aXb} stays as it is, and the backslash in the value
		// survives.
		assertEquals("C:\\dir {$aXb}", Regex.replaceParamValue("{$a.b} {$aXb}", params));

		assertTrue(Regex.isMatch("\\d+", "123"));
		// isMatch needs the whole input to match, contains accepts a match anywhere, and a null
		// pattern gives false.
		assertFalse(Regex.isMatch("\\d+", "a123"));
		assertFalse(Regex.isMatch(null, "123"));
		assertTrue(Regex.contains("\\d+", "a123"));
		assertFalse(Regex.contains("\\d+", "abc"));
	}
}
