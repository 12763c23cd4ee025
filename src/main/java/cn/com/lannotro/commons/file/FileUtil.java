/*
 * Static helpers that work on file names and paths as plain strings: they take out or strip an
 * extension, number a duplicate name, check a name for forbidden characters and add suffixes
 * before the extension. Two helpers touch the disk: one deletes a file and one reads a text file
 * into a single string. The methods share no state and none calls another.
 */
package cn.com.lannotro.commons.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class FileUtil {

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    public static String getFileExtension(String fileName) {
        // Returns the text after the last dot, so "a.tar.gz" gives "gz". A null or empty name, or
        // a name with no dot, comes back unchanged, so "README" stays "README".
        return !StringUtils.isEmpty(fileName) && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".") + 1) : fileName;
    }

    public static String getFileOriginalName(String fileName) {
        if (!StringUtils.isEmpty(fileName)) {
            int index = fileName.lastIndexOf(".");
            // The index must be above 0, so a leading dot is kept: ".bashrc" stays whole while
            // "a.b.txt" becomes "a.b".
            if (index > 0) {
                fileName = fileName.substring(0, index);
            }
        }
        return fileName;
    }

    /**
     * 根据给出的文件名自动生成新文件名（规则：已有(n)时序号加1，否则在扩展名前加(1)）
     * @param fileName
     * @return
     */
    public static String autoNewFileName(String fileName) {
        if (!StringUtils.isEmpty(fileName)) {
            int firstIndex = fileName.lastIndexOf("(");
            int lastIndex = fileName.lastIndexOf(")");
            int index = 1;

            // Only the last "(" and the last ")" are checked, and the "(" must come first. When
            // they enclose an integer it is raised by one in place, so "a(2).txt" becomes
            // "a(3).txt".
            if (firstIndex > -1 && lastIndex > -1 && firstIndex < lastIndex) {
                String indexStr = fileName.substring(firstIndex + 1, lastIndex);
                boolean needParenthesis = false;
                try {
                    index = Integer.valueOf(indexStr) + 1;
                } catch (Exception e) {
                    // Text that is not a number falls through with index still 1, so "a(x).txt"
                    // becomes "a(x)(1).txt".
                    needParenthesis = true;
                }
                if (!needParenthesis) {
                    fileName = fileName.substring(0, firstIndex) + "(" + index + ")" + fileName.substring(lastIndex + 1);
                    return fileName;
                }
            }

            //需要拼接(
            int periodIndex = fileName.lastIndexOf(".");
            // The counter goes before the last dot, so "a.txt" becomes "a(1).txt". With no dot it
            // goes on the end, so "readme" becomes "readme(1)".
            if (periodIndex > -1) {
                fileName = fileName.substring(0, periodIndex) + "(" + index + ")" + "." + fileName.substring(periodIndex + 1);
            } else {
                fileName = fileName + "(" + index + ")";
            }
        }
        return fileName;
    }

    /**
     * 读取文件并封装到String中
     *
     * @param fileName
     * @return
     */
    public static String readFile(String fileName) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        File file = new File(fileName);
        BufferedReader reader = null;
        try {
            // FileReader decodes the file with the platform default charset.
            reader = new BufferedReader(new FileReader(file));
            String tempString;
            int line = 1;
            // readLine drops line terminators and nothing is added back, so a file holding "a\nb"
            // reads as "ab".
            while ((tempString = reader.readLine()) != null) {
                stringBuilder.append(tempString);
                line++;
            }
            reader.close();
        } finally {
            // The finally block closes the reader even when a read throws.
            if (reader != null) {
                reader.close();
            }
        }

        return stringBuilder.toString();
    }

    /**
     * 判断是否是合法的文件名
     *
     * @param name
     * @return
     */
    public static boolean isValidFileName(String name) {
        // Returns false for a null or empty name, for a name longer than 255 characters, or for
        // one that holds any of the nine characters below; any other name is true.
        boolean valid = false;
        if (!StringUtils.isEmpty(name)) {
            //长度为<=255个字符
            if (name.length() <= 255) {
                //特殊字符检查
                String[] inhibitedCharacters = {"\\", "/", ":", "*", "?", "\"", "<", ">", "|"};
                for (String inhibitedChar : inhibitedCharacters) {
                    if(name.contains(inhibitedChar)){
                        // valid is still false at this point.
                        return valid;
                    }
                }
                valid = true;
            }
        }
        return valid;
    }

    /**
     * 在文件后面添加内容 xxx.jpg 变成 xxx_50_50.jpg
     * @param filePath
     * @param connector
     * @param chars
     * @return
     */
    public static String appendChar(String filePath, String connector, String... chars) {
        if (!StringUtils.isEmpty(filePath) && !ArrayUtils.isEmpty(chars)) {
            StringBuilder sb = new StringBuilder();
            String prefix;
            String suffix=null;
            int lastIndex = filePath.lastIndexOf(".");
            // A dot at position 0 or in the last position is not treated as an extension, so the
            // whole path becomes the prefix: "a." with "_" and "50" gives "a._50". The dot is
            // searched across the whole path, so "dir.v1/file" gives "dir_50.v1/file".
            if (lastIndex > 0 && lastIndex!=(filePath.length()-1)) {
                prefix = StringUtils.substring(filePath, 0, lastIndex);
                // The suffix keeps the dot: "xxx.jpg" with "_", "50", "50" gives "xxx" + "_50_50"
                // + ".jpg".
                suffix = StringUtils.substring(filePath, lastIndex, filePath.length());
            } else {
                prefix = filePath;
            }
            sb.append(prefix);
            for (String ch : chars) {
                sb.append(connector).append(ch);
            }
            if(suffix!=null){
                sb.append(suffix);
            }
            return sb.toString();
        }

        // A path that is empty, or a call with no chars, returns the input unchanged.
        return filePath;
    }

}
