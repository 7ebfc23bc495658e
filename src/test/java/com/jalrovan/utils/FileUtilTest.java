/*
 * Writes files into a JUnit temporary folder and reads them back through FileUtil under
 * Robolectric: text must come back unchanged, and bytes must come back exactly, with no descriptor
 * left open on the file.
 */
package com.jalrovan.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading a file back whole through FileUtil. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readFileInTextGivesTheWholeTextOfALongFile() throws Exception {
        File file = folder.newFile("long.txt");
        // 200 copies of a 10-character, 18-byte line give 2,000 characters in 3,600 UTF-8 bytes,
        // with multi-byte characters all through the file.
        String text = "楼层L1商铺101\n".repeat(200);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        assertEquals(text, FileUtil.readFileInText(file.getPath()));
    }

    @Test
    public void readFileInBytesLeavesTheFileClosed() throws Exception {
        File file = folder.newFile("data.bin");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, FileUtil.readFileInBytes(file.getPath()));
        // Each entry in /proc/self/fd is a link from a descriptor this process has open to that
        // descriptor's target, so a match means the file is still open.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse(fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(file.toPath());
                } catch (Exception e) {
                    return false;
                }
            }));
        }
    }
}
