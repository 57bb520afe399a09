package pt.fraunhofer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import pt.fraunhofer.pandlets.service.BleConfig;

/** The Pandlets log: with file logging on, lines go in batches to a CSV file under Pandlets/. */
@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {

    @After
    public void off() {
        BleConfig.stackCleanupEnabled = false;
        FileLogger.reset();
    }

    @Test
    public void linesAreWrittenInBatchesToTheCsvFileOnlyWithFileLoggingOn() throws Exception {
        Field folder = FileLogger.class.getDeclaredField("logDir");   // fixed when the class loads
        folder.setAccessible(true);
        File dir = new File((String) folder.get(null));
        assertTrue(dir.getPath().endsWith("/Pandlets"));
        int before = dir.exists() ? dir.list().length : 0;
        FileLogger.logDebug("scan", "not kept");
        assertEquals(before, dir.exists() ? dir.list().length : 0);

        BleConfig.stackCleanupEnabled = true;
        for (int i = 0; i < 30; i++) FileLogger.logError("gatt", "line " + i + " of the connection log");
        assertEquals(before + 1, dir.list().length);
        String csv = "";
        for (File file : dir.listFiles()) csv += new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(csv.contains(";gatt;line 0 of the connection log\n"));
        assertTrue(!csv.contains("not kept"));
        assertTrue(!csv.contains("line 29"));   // still buffered: under 1024 characters since the last write
    }
}
