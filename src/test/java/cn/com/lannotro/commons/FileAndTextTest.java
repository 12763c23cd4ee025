/*
 * Checks the file, path, properties and MySQL escaping helpers against small fixed inputs, writing
 * into a JUnit temporary folder where disk access is needed. Each test stands alone; the file name
 * and path cases are pure string checks whose expected results spell out the rules being tested.
 */
package cn.com.lannotro.commons;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.com.lannotro.commons.file.FileUtil;
import cn.com.lannotro.commons.file.InvalidPathException;
import cn.com.lannotro.commons.file.PathUtil;
import cn.com.lannotro.commons.mysql.CommonUtil;
import cn.com.lannotro.commons.prop.ResourceProperty;
import cn.com.lannotro.commons.stream.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Files and paths, properties lookup, MySQL LIKE escaping. */
public class FileAndTextTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void streamsAreSavedAndFilesReadAndDeleted() throws Exception {
        // Neither x nor y exists yet, so saveStream has to create the parent folders.
        File file = new File(tmp.getRoot(), "x/y/notes.txt");
        StreamUtil.saveStream(new ByteArrayInputStream("Zoë\nline 2".getBytes(UTF_8)), file);
        // readFile joins the lines with nothing between them: "Zoë\nline 2" comes back as "Zoëline
        // 2".
        assertEquals("Zoëline 2", FileUtil.readFile(file.getPath()));
        // streamToString keeps the line break, unlike readFile.
        assertEquals("Zoë\nline 2", StreamUtil.streamToString(Files.newInputStream(file.toPath())));
        FileUtil.deleteFile(file.getPath());
        assertFalse(file.exists());
    }

    @Test(expected = InvalidPathException.class)
    public void savingUnderAFileFails() throws Exception {
        File plain = tmp.newFile("plain");
        // The parent path runs through a regular file, so the folders cannot be made and
        // InvalidPathException is thrown.
        StreamUtil.saveStream(new ByteArrayInputStream(new byte[1]), new File(plain, "sub/out.bin"));
    }

    @Test
    public void fileNames() {
        // Only the last dot splits the name from the extension, so "a.tar.gz" gives "gz" and
        // "a.tar".
        assertEquals("gz", FileUtil.getFileExtension("a.tar.gz"));
        assertEquals("a.tar", FileUtil.getFileOriginalName("a.tar.gz"));
        // A name whose only dot comes first keeps its whole text as the name.
        assertEquals(".bashrc", FileUtil.getFileOriginalName(".bashrc"));
        // A numeric "(n)" before the extension is bumped to n+1; without one, "(1)" is added. A
        // non-numeric "(x)" is kept, and "(1)" goes after it.
        assertEquals("report(1).doc", FileUtil.autoNewFileName("report.doc"));
        assertEquals("report(3).doc", FileUtil.autoNewFileName("report(2).doc"));
        assertEquals("a(x)(1).txt", FileUtil.autoNewFileName("a(x).txt"));
        // Each extra part is joined with the separator and placed before the extension.
        assertEquals("xxx_50_50.jpg", FileUtil.appendChar("xxx.jpg", "_", "50", "50"));
        // With a trailing dot and an empty extension, the parts go after the whole name, dot
        // included.
        assertEquals("abc._s", FileUtil.appendChar("abc.", "_", "s"));
        assertTrue(FileUtil.isValidFileName("Zoë (1).mp4"));
        assertFalse(FileUtil.isValidFileName("a:b"));
        // 256 characters is over the length limit, so the name is refused even though every
        // character is allowed.
        assertFalse(FileUtil.isValidFileName("a".repeat(256)));
    }

    @Test
    public void pathsAreJoinedWithOneSeparator() {
        // Duplicate separators are collapsed, and the lone "/" element adds nothing.
        assertEquals("a/b/c", PathUtil.joinPathWithSeparator("a/", "/", "/b", "c"));
        assertEquals("a" + File.separator + "b", PathUtil.joinPath("a", "b"));
        // The path is three numeric levels of one to three digits each, with a separator at the
        // start and the end.
        String random = PathUtil.getRandomFolderPath(0);
        // On Windows the separator is a backslash, which must be doubled to stand for itself in
        // the regex.
        String sep = File.separator.replace("\\", "\\\\");
        assertTrue(random, random.matches(sep + "(\\d{1,3}" + sep + "){3}"));
    }

    @Test
    public void propertiesAreLookedUp() {
        ResourceProperty props = ResourceProperty.getResourceProperty("commons-test.properties");
        // A second lookup of the same file name returns the cached instance.
        assertSame(props, ResourceProperty.getResourceProperty("commons-test.properties"));
        assertEquals("http://localhost/scms", props.getStringProperty("server.url"));
        assertEquals(21, props.getIntProperty("page.size"));
        assertEquals(0, props.getIntProperty("retry.count"));
        // A missing key gives "" and 0, not null or an exception.
        assertEquals("", props.getStringProperty("missing"));
        assertEquals(0, props.getIntProperty("missing"));
    }

    @Test
    public void mysqlMatchCharactersAreEscaped() {
        // %, _, ' and " each get a backslash so that they match literally in a LIKE pattern.
        assertEquals("50\\%\\_off \\'a\\' \\\"b\\\"", CommonUtil.transferCommonMatchCharacterInMySql("50%_off 'a' \"b\""));
        // A string of spaces comes back unchanged rather than trimmed or emptied.
        assertEquals("  ", CommonUtil.transferCommonMatchCharacterInMySql("  "));
    }
}
