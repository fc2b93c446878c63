/*
 * Regular-expression helpers built on Apache ORO's Perl5 syntax. matcher is the core: it compiles
 * the pattern case-insensitively and collects every non-overlapping match in text order. The
 * matchSRow and matchMRow methods take either the first match or all of them, and return the whole
 * match, group 1, or all capture groups packed into a ResultSet. replace, isMatch and contains
 * compile the same way for substitution, whole-string and partial matching. replaceParamValue does
 * plain {$name} placeholder substitution with no regex.
 */
package com.zendenor.common.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.Util;

public final class Regex {

	/**
	 * Only static helpers; the private constructor blocks instances.
	 */
	private Regex() {

	}

	/**
	 * 使用正则表达的对象,单个组中只返回一个对象
	 * 
	 * @param str
	 * @param regex
	 * @param isFull
	 *            如果是true代表返回整个正则匹配的字符串，如果是false返回正则第一个分组的字符串
	 * @return
	 */
	public static String matchSRowSField(String str, String regex,
			boolean isFull) {
		// Uses only the first match. For example, <a>x</a><a>y</a> with <a>(.*?)</a> gives x when
		// isFull is false and <a>x</a> when it is true. Returns null when nothing matches.
		List resultList = matcher(str, regex);

		if (resultList.size() >= 1) {
			MatchResult result = (MatchResult) resultList.get(0);
			if (isFull)
				return result.group(0);
			else
				return result.group(1);
		}
		return null;
	}

	/**
	 * 使用正则表达的对象,单个组中有多个对象
	 * 
	 * @param str
	 * @param regex
	 * @return
	 */
	public static ResultSet matchSRowMField(String str, String regex) {
		List resultList = matcher(str, regex);
		if (resultList.size() >= 1) {
			MatchResult result = (MatchResult) resultList.get(0);

			ResultSet rs = new ResultSet();
			// Groups start at 1 because group 0 is the whole match. A three-group pattern adds
			// three values in order, and callers read them from index 0, as main does.
			for (int j = 1; j < result.groups(); j++)
				rs.add(result.group(j));

			return rs;
		}
		return null;
	}

	/**
	 * 使用正则表达的对象,单个组中只返回一个对象
	 * 
	 * @param str
	 * @param regex
	 * @param isFull
	 *            如果是true代表返回整个正则匹配的字符串，如果是false返回正则第一个分组的字符串
	 * @return
	 */
	public static List matchMRowSField(String str, String regex, boolean isFull) {
		List resultList = matcher(str, regex);

		List list = new LinkedList();
		// Adds one entry per match in text order. The result is an empty list, not null, when
		// nothing matches.
		for (int i = 0; i < resultList.size(); i++) {
			MatchResult result = (MatchResult) resultList.get(i);
			if (isFull)
				list.add(result.group(0));
			else
				list.add(result.group(1));
		}
		return list;
	}

	/**
	 * 使用正则表达的对象,每个匹配中有多个对象
	 * 
	 * @param str
	 * @param regex
	 * @return
	 */
	public static List matchMRowMField(String str, String regex) {
		List resultList = matcher(str, regex);

		List resultSetObjList = new LinkedList();

		for (int i = 0; i < resultList.size(); i++) {
			MatchResult result = (MatchResult) resultList.get(i);
			ResultSet rs = new ResultSet();
			// Each match gets its own ResultSet of groups 1 to n. For example, three name/age/a
			// blocks yield three ResultSets.
			for (int j = 1; j < result.groups(); j++)
				rs.add(result.group(j));

			resultSetObjList.add(rs);
		}
		return resultSetObjList;
	}

	/**
	 * @param str
	 *            源字符串
	 * @param reg
	 *            正则表达式
	 * @param replaceStr
	 *            要替换匹配串的字符串
	 * @param replacecounter
	 *            替换的多少个，如果为0全部替换
	 * @return
	 */
	public static String replace(String str, String reg, String replaceStr,
			int replacecounter) {
		Pattern pattern = null;
		// A count of 0 is mapped to ORO's replace-every-match value. For example, abc123ddd123456
		// with \d+ replaces only 123 at count 1, and both runs of digits at count 0.
		if (replacecounter == 0) {
			replacecounter = Util.SUBSTITUTE_ALL;
		}
		PatternCompiler compiler = new Perl5Compiler();
		try {
			pattern = compiler.compile(reg, Perl5Compiler.CASE_INSENSITIVE_MASK);
		} catch (MalformedPatternException e) {
			e.printStackTrace();
		}
		PatternMatcher matcher = new Perl5Matcher();
		// Perl5Substitution lets replaceStr refer to captured groups as $1, $2 and so on.
		return Util.substitute(matcher, pattern, new Perl5Substitution(
				replaceStr), str, replacecounter);
	}

	public static List matcher(String str, String regex) {
		Pattern pattern = null;
		PatternCompiler compiler = new Perl5Compiler();
		List resultList = new LinkedList();

		try {
			pattern = compiler.compile(regex, Perl5Compiler.CASE_INSENSITIVE_MASK);
		} catch (MalformedPatternException e) {
			e.printStackTrace();
		}
		// PatternMatcherInput keeps the current offset, so each contains call resumes after the
		// previous match. The loop ends when no further match is found.
		PatternMatcherInput input = new PatternMatcherInput(str);
		PatternMatcher matcher = new Perl5Matcher();
		while (matcher.contains(input, pattern)) {
			// 每次循环取得文本中的下一个匹配
			MatchResult result = matcher.getMatch();
			resultList.add(result);
		}

		return resultList;
	}

	/**
	 * 
	 * @param _str
	 *            目标字符串
	 * @param param
	 *            参数
	 * @param value
	 *            值
	 * @return
	 */
	public static String replaceParamValue(String _str, String param,
			String value) {

		// Replaces every literal {$param} with value. For example, "a={$id}" with id and "7" gives
		// "a=7".
		return _str.replace(new StringBuilder().append("{$").append(
				param).append("}").toString(), value);
	}

	/**
	 * 
	 * @param _str
	 *            目标字符串
	 * @param paramMap
	 *            参数值map key:param,value:value
	 * @return
	 */
	public static String replaceParamValue(String _str, Map paramMap) {
		// Applies the entries in the map's iteration order, and keys and values must be Strings. A
		// value that itself contains {$other} can be expanded by a later key, depending on that
		// order.
		String str = _str;
		Iterator it = paramMap.keySet().iterator();
		while (it.hasNext()) {
			String param = (String) it.next();
			String value = (String) paramMap.get(param);
			str = str.replace(new StringBuilder().append("{$").append(
					param).append("}").toString(), value);
		}
		return str;
	}

	public static boolean isMatch(String regex, String str) {
		// A null regex or str gives false instead of throwing.
		if (regex == null || str == null)
			return false;
		Pattern pattern = null;
		PatternCompiler compiler = new Perl5Compiler();
		try {
			pattern = compiler.compile(regex, Perl5Compiler.CASE_INSENSITIVE_MASK);
		} catch (MalformedPatternException e) {
			e.printStackTrace();
		}
		// matches requires the whole string to fit the pattern, unlike contains below. For
		// example, \d+ matches 123 but not a123.
		PatternMatcher matcher = new Perl5Matcher();

		// 比较文本与指定的模式是否精确匹配
		return matcher.matches(str, pattern);

	}

	/**
	 * True if any part of str matches the pattern. Unlike isMatch, it has no null check.
	 */
	public static boolean contains(String regex, String str) {
		Pattern pattern = null;
		PatternCompiler compiler = new Perl5Compiler();
		try {
			pattern = compiler.compile(regex, Perl5Compiler.CASE_INSENSITIVE_MASK);
		} catch (MalformedPatternException e) {
			e.printStackTrace();
		}
		PatternMatcher matcher = new Perl5Matcher();
		// 文本中是否包含与指定模式匹配的部分
		return matcher.contains(str, pattern);
	}

	/**
	 * Runs each extraction mode and replace on sample strings and prints the results. ResultSet
	 * index 0 holds group 1.
	 */
	public static void main(String[] args) {

		String str = "<a>fucke</a><font>";

		String content = matchSRowSField(str, "<a>(.*?)</a>", false);
		String content1 = matchSRowSField(str, "<a>(.*?)</a>", true);
		System.out.println(content);
		System.out.println(content1);

		System.err.println("--------------------------");

		str = "<a>fucke</a><a>fucke2</a><a>fucke1</a>";
		List<String> list = matchMRowSField(str, "<a>(.*?)</a>", false);
		for (String strtt : list) {
			System.out.println(strtt);
		}

		System.err.println("--------------------------");

		str = "<name>fucke</name><age>18</age><a>fucke1</a>";
		ResultSet rs = matchSRowMField(str,
				"<name>(.*?)</name><age>(.*?)</age><a>(.*?)</a>");
		System.out.println("name:" + rs.getString(0));
		System.out.println("age:" + rs.getInt(1));
		System.out.println("a:" + rs.getString(2));

		System.err.println("--------------------------");

		str = "<name>aa1</name><age>15</age><a>fucke1</a>fksldfjd<name>fd2</name><age>25</age><a>fucke1</a>kjlkjfdsfds<name>fucke</name><age>18</age><a>fucke1</a>lkjklfdsfdslkjlk<name>fucke</name><age>18</age><a>fucke1</a>";
		List<ResultSet> listt = matchMRowMField(str,
				"<name>(.*?)</name><age>(.*?)</age><a>(.*?)</a>");
		for (ResultSet rst : listt) {
			System.out.println("name:" + rst.getString(0));
			System.out.println("age:" + rst.getInt(1));
			System.out.println("a:" + rst.getString(2));
			System.out.println();
		}

		str = "abc123ddd123456";

		System.out.println(replace(str, "\\d+", "我靠", 1));

		System.out.println(replace(str, "\\d+", "我靠", 0));

		String s = "203.0.113.10 192.168.252.9 - - [20/Dec/2013:11:09:16 +0800] \"GET /Market/whole_counter_edm.jsp?sid=121113486&site=EDM_20131220&zpsenddate=20131220&zpemail=user@mail.example&zpuserid=100000001&url=http://my.site.example/loginmgr/login.asp?bkurl=http%3a%2f%2fmy.site.example%2fmyaccount%2fresume_hits.asp HTTP/1.1\" 200 3469 \"http://m0.mail.sina.com.cn/classic/index.php\" \"Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.1 (KHTML, like Gecko) Chrome/21.0.1180.89 Safari/537.1\"";
		// Captures the text before the first whitespace and the bracketed part up to its first
		// space.
		ResultSet rs1 = matchSRowMField(s, "(.*?)\\s.*?\\[(.*?)\\s.*?\\].*?");
		System.out.println("name:" + rs1.getString(0));
		System.out.println("age:" + rs1.getString(1));

		System.err.println("--------------------------");
	}
}
