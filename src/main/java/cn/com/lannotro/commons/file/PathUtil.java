/*
 * Builds path strings. One method joins segments so that a single separator sits at each join, and
 * another makes a random nested folder path out of small numbers. joinPath is
 * joinPathWithSeparator using the platform File.separator.
 */
package cn.com.lannotro.commons.file;

import java.io.File;
import java.util.Random;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class PathUtil {
    /**
     * 使用分隔符，拼接路径
     * @param path
     * @param separator
     * @param afterPaths
     * @return
     */
    public static String joinPathWithSeparator(String path, String separator, String... afterPaths) {
        // An empty path or no afterPaths returns path unchanged.
        if (!StringUtils.isEmpty(path) && !ArrayUtils.isEmpty(afterPaths)) {
            for (String afterPath : afterPaths) {
                // When both sides carry the separator one is dropped, and when neither does one is
                // added, so "a/" + "/b" and "a" + "b" both give "a/b". Only one leading character
                // is removed, so "a/" + "//b" gives "a//b".
                if (path.endsWith(separator) && afterPath.startsWith(separator)) {
                    afterPath = StringUtils.substring(afterPath, 1, afterPath.length());
                } else if (!path.endsWith(separator) && !afterPath.startsWith(separator)) {
                    path += separator;
                }
                path += afterPath;
            }
        }
        return path;
    }

    public static String joinPath(String path,String... afterPaths){
        return joinPathWithSeparator(path, File.separator, afterPaths);
    }

    /**
     * 得到一个随机文件夹名，如 /52/153/
     *
     * @param folderCount 文件夹的个数，小于等于0代表使用默认值3
     * @return
     */
    public static String getRandomFolderPath(int folderCount) {
        int folders = folderCount;
        // A count of 0 or less is treated as 3.
        if (folderCount <= 0) {
            folders = 3;
        }
        StringBuilder sb = new StringBuilder();
        Random r = new Random();
        //先把开头的分隔符也加上
        sb.append(File.separator);
        for (int i = 0; i < folders; i++) {
            // nextInt(255) gives 0 to 254, so with count 2 on a "/" system a result looks like
            // "/12/200/".
            sb.append(r.nextInt(255)).append(File.separator);
        }
        return sb.toString();
    }

}
