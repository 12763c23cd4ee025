/*
 * Prefixes each %, _, ' and " in a search string with a backslash and leaves every other character
 * as it is. The class holds no state and has only this one static method.
 */
package cn.com.lannotro.commons.mysql;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class CommonUtil  {
    // escapes the MySQL match and quote characters (%, _, ', ") in a search item with a backslash
    public static String transferCommonMatchCharacterInMySql(String searchItem) {
        // Null, empty and whitespace-only input skips the loop and is returned unchanged.
        if(!StringUtils.isBlank(searchItem)) {
            Set<Character> commonMatchesSet = new HashSet<Character>();
            commonMatchesSet.add('%');
            commonMatchesSet.add('_');
            commonMatchesSet.add('\'');
            commonMatchesSet.add('\"');

            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < searchItem.length(); i++) {
                char item = searchItem.charAt(i);

                if (commonMatchesSet.contains(item)) {
                    // Example: 50%_off becomes 50\%\_off, with one backslash placed before each
                    // matched character.
                    stringBuilder.append("\\");
                }
                stringBuilder.append(item);
            }

            searchItem = stringBuilder.toString();
        }

        return searchItem;
    }
}
