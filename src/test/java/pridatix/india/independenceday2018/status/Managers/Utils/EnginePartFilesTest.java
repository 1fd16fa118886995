/*
 * Checks two file helpers used for downloads: the temp folder for a target path is a hidden
 * sibling folder named "." plus the file name plus ".temp", and merging part files writes their
 * contents into the target in the order of their "-N" index suffix, replacing what the target
 * held, deleting each merged part, and refusing a set whose index runs past the number of parts
 * given.
 */
package pridatix.india.independenceday2018.status.Managers.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A download's part files, in its hidden temp folder, joined into its file.
 */
public class EnginePartFilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 into a new file in dir, so the merged result can be compared as a
     * string.
     */
    private static File part(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void partsAreJoinedInTheOrderOfTheirIndexOverAnOldFile() throws Exception {
        File file = part(folder.getRoot(), "v.mp4", "old");
        File temp = VIDUtil.getFTempFile(file.getPath());
        assertEquals(new File(folder.getRoot(), ".v.mp4.temp"), temp);
        assertTrue(temp.mkdirs());
        // The parts are passed out of order (2, 0, 1), so the expected "aabbcc" proves the order
        // comes from the name suffix, not from the array.
        File[] parts = {part(temp, "v.mp4-2", "cc"), part(temp, "v.mp4-0", "aa"), part(temp, "v.mp4-1", "bb")};

        assertTrue(FileUtilVideo.isMergeSFiles(parts, file));
        assertEquals("aabbcc", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // parts[1] is "v.mp4-0"; its absence shows that merged parts are removed.
        assertFalse(parts[1].exists());
        // An index past the number of parts is refused.
        assertFalse(FileUtilVideo.isMergeSFiles(new File[]{part(temp, "v.mp4-1", "bb")}, file));
    }
}
