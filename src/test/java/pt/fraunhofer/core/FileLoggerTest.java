package pt.fraunhofer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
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
        File dir = new File(Environment.getExternalStorageDirectory(), "Pandlets");
        FileLogger.logDebug("scan", "not kept");
        assertTrue(!dir.exists());

        BleConfig.stackCleanupEnabled = true;
        for (int i = 0; i < 30; i++) FileLogger.logError("gatt", "line " + i + " of the connection log");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        String csv = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(csv.contains(";gatt;line 0 of the connection log\n"));
        assertTrue(!csv.contains("not kept"));
        assertTrue(!csv.contains("line 29"));   // still buffered: under 1024 characters since the last write
    }
}
