/*
 * Checks the app's helper classes with small fixed inputs, one kind of rule per test, and pins
 * each result exactly. The class runs under Robolectric through AppTestBase so that Android
 * classes such as Bitmap, Xml and the stored key values work, and resetApp clears the singletons
 * after each test. File tests work only inside a temporary folder that JUnit creates for each test
 * and deletes afterwards.
 */
package com.jalleza.tcpplanview;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

/**
 * The rules of the helper classes: files, text, numbers, stored values, value checks, points,
 * message parsing, map projection, the simulator's step and the scale bar.
 */
public class RulesTest extends AppTestBase {
    /**
     * JUnit makes a new empty folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileNamesAndScans() throws Exception {
        // The extension after the last dot is swapped whether or not the new one has a dot; a name
        // with no dot stays unchanged, and getFileExtension then returns null.
        assertEquals("log.csv", FileUtils.changeFileExtension("log.txt", "csv"));
        assertEquals("log.csv", FileUtils.changeFileExtension("log.txt", ".csv"));
        assertEquals("README", FileUtils.changeFileExtension("README", "txt"));
        assertEquals("gz", FileUtils.getFileExtension("a.tar.gz"));
        assertNull(FileUtils.getFileExtension("README"));

        File dir = tmp.newFolder("scan");
        // Two directories share the file names' patterns, so the scans have to tell files from
        // directories.
        for (String name : new String[]{"b.txt", "a.txt", "c.csv", "log1.dat", "log2.dat"}) new File(dir, name).createNewFile();
        new File(dir, "d.txt").mkdir();
        new File(dir, "logdir").mkdir();
        String path = dir.getPath();
        // Only files match, sorted by name, so the directory d.txt is left out; when nothing
        // matches, the result is null and not an empty array.
        assertArrayEquals(new String[]{"a.txt", "b.txt"}, FileUtils.scanFilesInDir(path, new String[]{"txt"}));
        assertNull(FileUtils.scanFilesInDir(path, new String[]{"xyz"}));
        // The last argument chooses between directories and files starting with the prefix.
        assertArrayEquals(new String[]{"log1.dat", "log2.dat"}, FileUtils.scanDirWithPrefix(path, "log", false));
        assertArrayEquals(new String[]{"logdir"}, FileUtils.scanDirWithPrefix(path, "log", true));
    }

    @Test
    public void fileAgeFromStamp() {
        // The stamp digits in a name are read as yyyyMMddHHmmss, so an old stamp counts as older
        // than 1 and one formatted now does not.
        assertTrue(FileUtils.fileIsOlderThan("log20100101120000.txt", 1));
        String today = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        assertFalse(FileUtils.fileIsOlderThan("log" + today + ".txt", 1));
    }

    @Test
    public void fileReadWriteDeleteMove() throws Exception {
        String path = tmp.newFolder("io").getPath();
        String text = "line 1\nline 2\n";
        assertTrue(FileUtils.writeToFile(path, "a.txt", text));
        assertEquals(text, FileUtils.readFromFile(path, "a.txt"));
        assertNull(FileUtils.readFromFile(path, "missing.txt"));

        // Bytes are paired little-endian: 0x34, 0x12 gives 0x1234, and 0xFF, 0x80 gives 0x80FF.
        // The fifth byte has no partner and yields no value.
        Files.write(new File(path, "s.bin").toPath(), new byte[]{0x34, 0x12, (byte) 0xFF, (byte) 0x80, 0x01});
        short[] shorts = FileUtils.readShortArrayFromFile(path, "s.bin");
        assertArrayEquals(new short[]{0x1234, (short) 0x80FF}, shorts);

        assertTrue(FileUtils.deleteFileInDir(path, "s.bin"));
        assertFalse(new File(path, "s.bin").exists());

        // no such folder: nothing moves
        assertFalse(FileUtils.moveFileToDir(new File(path, "a.txt").getPath(), path + "/none/"));
        File target = tmp.newFolder("out");
        // The target folder is passed with a trailing separator; afterwards the file is gone from
        // its old folder and reads back the same text.
        assertTrue(FileUtils.moveFileToDir(new File(path, "a.txt").getPath(), target.getPath() + File.separator));
        assertFalse(new File(path, "a.txt").exists());
        assertEquals(text, FileUtils.readFromFile(target.getPath(), "a.txt"));
    }

    @Test
    public void hexAndByteConversions() {
        // hex2Byte reads up to two hex digits from the offset: "F" alone gives 0x0F, and a non-hex
        // digit makes the result 0. byteToHex always gives two lowercase digits.
        assertEquals((byte) 0xA3, StringUtils.hex2Byte("A3", 0));
        assertEquals(0x0F, StringUtils.hex2Byte("F", 0));
        assertEquals(0, StringUtils.hex2Byte("AZ", 0));
        assertEquals("ff", StringUtils.byteToHex((byte) -1));
        assertEquals("0a", StringUtils.byteToHex((byte) 10));
        // An odd-length hex string ends in a single digit, so "abc" gives 0xAB and then 0x0C.
        assertArrayEquals(new byte[]{(byte) 0xAB, 0x0C}, StringUtils.stringToBytes("abc", true));
        assertEquals("0a ff", StringUtils.bytesToString(new byte[]{0x0A, (byte) 0xFF}, 2, true));
        // From offset 1, two bytes {2, 3} print as "02 03"; with false, the same slice of "hello"
        // comes out as text.
        assertEquals("02 03", StringUtils.bytesToString(new byte[]{1, 2, 3, 4}, 1, 2, true));
        assertEquals("ell", StringUtils.bytesToString("hello".getBytes(), 1, 3, false));
    }

    @Test
    public void addressChecks() {
        // An IPv4 address may carry a port, but three parts or a part of four digits are rejected.
        assertTrue(StringUtils.isIPv4Address("192.168.1.10"));
        assertTrue(StringUtils.isIPv4Address("10.0.0.1:8080"));
        assertFalse(StringUtils.isIPv4Address("192.168.1"));
        assertFalse(StringUtils.isIPv4Address("1921.168.1.1"));

        // IPv6 accepts the "::" short form and a bracketed address with a port; a single colon, no
        // colon, empty text or a group of five hex digits fails.
        assertTrue(StringUtils.isIPv6Address("fe80::1"));
        assertTrue(StringUtils.isIPv6Address("[fe80::1]:80"));
        assertFalse(StringUtils.isIPv6Address("fe80:1"));
        assertFalse(StringUtils.isIPv6Address("abc"));
        assertFalse(StringUtils.isIPv6Address(""));
        assertFalse(StringUtils.isIPv6Address("12345::1"));
    }

    @Test
    public void lineCountsSubstitutionAndTrimming() {
        // CRLF counts as one line break, and a trailing newline does not start another line, so
        // "a\nb\n" is 2.
        assertEquals(3, StringUtils.getNumLinesInString("a\r\nb\r\nc"));
        assertEquals(2, StringUtils.getNumLinesInString("a\nb\n"));
        assertEquals("a::b::c", StringUtils.substituteString("a.b.c", ".", "::"));
        // A null search text leaves the string as it was.
        assertEquals("a.b", StringUtils.substituteString("a.b", null, "x"));

        StringBuffer buf = new StringBuffer("abc;");
        // The suffix is removed only when the buffer ends with it; a suffix longer than the buffer
        // returns false and leaves the buffer unchanged.
        assertTrue(StringUtils.trimLastChars(buf, ";"));
        assertEquals("abc", buf.toString());
        assertFalse(StringUtils.trimLastChars(buf, "x"));
        assertFalse(StringUtils.trimLastChars(buf, "zabc"));
        assertEquals("abc", buf.toString());
    }

    @Test
    public void numberText() {
        // With false, text that does not parse gives 0, and a comma is not read as a decimal
        // point; with true it throws NumberFormatException.
        assertEquals(0, Maths.s2i("abc", false));
        assertEquals(0.0, Maths.s2d("1,5", false), 0.0);
        assertThrows(NumberFormatException.class, () -> Maths.s2i("12.5", true));
        assertThrows(NumberFormatException.class, () -> Maths.s2d("x", true));
        // A delta of 0 demands an exact round trip, which 0.1 + 0.2 (0.30000000000000004) passes
        // only if d2s keeps every digit.
        for (double d : new double[]{0.1 + 0.2, 1234567.891}) assertEquals(d, Maths.s2d(Maths.d2s(d), true), 0.0);
    }

    @Test
    public void keyValueHistory() {
        // The KeyValueMgr is created only after AndroidUtils has an activity; resetApp clears that
        // instance afterwards.
        AndroidUtils.getInstance().setActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        // Up to 10 values are kept for each key.
        KeyValueMgr kvm = new KeyValueMgr("RulesTest", 10);
        assertNull(kvm.getMostRecentValueForKey("k"));
        // Mode 0 sets a value only when the key has none. Mode 1 puts the newest value at index 0,
        // and with true, "d", which already exists, moves to the front without being added twice:
        // d, b, a.
        kvm.setValueForKey("k", "d", 0, false);
        kvm.setValueForKey("k", "d2", 0, false);   // a default does not replace a value
        assertEquals(1, kvm.getNumberOfValues("k"));
        kvm.setValueForKey("k", "a", 1, false);
        kvm.setValueForKey("k", "b", 1, false);
        kvm.setValueForKey("k", "d", 1, kvm.valueExists("k", "d"));
        assertEquals(3, kvm.getNumberOfValues("k"));
        assertEquals("d", kvm.getValueForKeyAtIndex("k", 0));
        assertEquals("b", kvm.getValueForKeyAtIndex("k", 1));
        assertEquals("a", kvm.getValueForKeyAtIndex("k", 2));

        // Eight more values make 11, so the oldest, "a", is dropped and "b" ends at index 9.
        for (int i = 0; i < 8; i++) kvm.setValueForKey("k", "v" + i, 1, false);
        assertEquals(10, kvm.getNumberOfValues("k"));
        assertEquals("v7", kvm.getMostRecentValueForKey("k"));
        assertEquals("b", kvm.getValueForKeyAtIndex("k", 9));
        assertFalse(kvm.valueExists("k", "a"));

        // Deleting index 8 removes "d" and moves "b" up to 8; index 9 is then past the end, and -1
        // is rejected as well.
        assertTrue(kvm.delValueForKeyAtIndex("k", 8));
        assertEquals("b", kvm.getValueForKeyAtIndex("k", 8));
        assertFalse(kvm.valueExists("k", "d"));
        assertFalse(kvm.delValueForKeyAtIndex("k", 9));
        assertFalse(kvm.delValueForKeyAtIndex("k", -1));
        assertEquals(0, kvm.getNumberOfValues("other"));

        // A new manager with the same name reads back the nine stored values.
        KeyValueMgr again = new KeyValueMgr("RulesTest", 10);
        assertEquals(9, again.getNumberOfValues("k"));
        assertEquals("v7", again.getMostRecentValueForKey("k"));
    }

    @Test
    public void valueValidation() {
        // The capacity of 5 holds exactly the five types added.
        ValueTypeCache c = new ValueTypeCache(5);
        c.addIntegerValueType(4, "p", "c", false, 0, 65535);
        c.addDoubleValueType(5, "p", "c", true, -360, 360);
        c.addDoubleValueType(6, "p", "c", false, 0, 1000);
        c.addStringValueType(35, "p", "c", true);
        c.addStringValueType(8, "p", "c", false);
        assertTrue(c.isValidValue(4, "9000"));
        // "12.5" fails because the integer parse throws, and 70000 lies above 65535.
        assertFalse(c.isValidValue(4, "12.5"));
        assertFalse(c.isValidValue(4, "abc"));
        assertFalse(c.isValidValue(4, "70000"));
        assertTrue(c.isValidValue(5, "-90"));
        // "-1" is rejected by the sign check before any parsing. "NaN" fails whether or not it
        // parses, since a NaN compared with min is false.
        assertFalse(c.isValidValue(6, "-1"));
        assertFalse(c.isValidValue(6, "NaN"));
        assertTrue(c.isValidValue(35, "127.0.0.1"));
        assertTrue(c.isValidValue(35, "fe80::1"));
        assertFalse(c.isValidValue(35, "abc"));
        assertTrue(c.isValidValue(8, "any text at all"));
        // Type 99 has no entry, so the result is false.
        assertFalse(c.isValidValue(99, "1"));
    }

    @Test
    public void coordinateCacheKeepsNewest() {
        // With room for 3, five additions keep only the last three, oldest at index 0: x = 3, 4,
        // 5. After clear, the next point is stored at index 0 again.
        CoordinateCache cache = new CoordinateCache(3);
        for (int i = 1; i <= 5; i++) cache.addCoordinate(i, 10 * i, 100 * i);
        assertEquals(3, cache.getNumCoordinates());
        assertEquals(3.0, cache.getX(0), 0.0);
        assertEquals(30.0, cache.getY(0), 0.0);
        assertEquals(300.0, cache.getZ(0), 0.0);
        assertEquals(4.0, cache.getX(1), 0.0);
        assertEquals(5.0, cache.getX(2), 0.0);
        cache.clear();
        assertEquals(0, cache.getNumCoordinates());
        cache.addCoordinate(7, 0, 0);
        assertEquals(7.0, cache.getX(0), 0.0);
    }

    @Test
    public void messageParsing() {
        // Only leaf elements and keys appear, never the enclosing Fix element or pos object, and
        // JSON numbers keep their text. A mismatched end tag or cut-off JSON gives null.
        String xml = "<Fix><Name>boatA</Name><Latitude>51.5</Latitude></Fix>";
        assertEquals(Arrays.asList("Name", "Latitude"), XMLUtils.getTagStringList(xml));
        assertEquals(Arrays.asList("boatA", "51.5"), XMLUtils.getValueStringList(xml));
        String json = "{\"name\":\"b\",\"pos\":{\"latitude\":51.501,\"longitude\":-0.121}}";
        assertEquals(Arrays.asList("name", "latitude", "longitude"), JSONUtils.getTagStringList(json));
        assertEquals(Arrays.asList("b", "51.501", "-0.121"), JSONUtils.getValueStringList(json));
        assertNull(XMLUtils.getTagStringList("<Fix><Name>a</Fix>"));
        assertNull(JSONUtils.getValueStringList("{\"a\":"));

        // Leading whitespace is skipped before the type is decided, and key=value text is UNKNOWN.
        assertEquals(TextFileFormat.FileFormat.XML, TextFileFormat.getFileType(" \n" + xml));
        assertEquals(TextFileFormat.FileFormat.JSON, TextFileFormat.getFileType("\t" + json));
        assertEquals(TextFileFormat.FileFormat.UNKNOWN, TextFileFormat.getFileType("name=b"));
    }

    @Test
    public void utmProjection() {
        // expected eastings/northings from a Krueger-series projection worked out apart from the app
        double[][] points = {{51.5, -0.12, 30, 'U', 699889.807, 5709362.293}, {-33.9, 18.4, 34, 'H', 259583.222, 6245888.045}};
        // geogToUTM sets Geodetic's static utmZone and utmLetter, so they are read just after each
        // call. The projection is allowed an error of 0.05 m, and UTMToGeog must return x as
        // longitude and y as latitude within 1e-7 degrees.
        for (double[] p : points) {
            Coordinate utm = Geodetic.geogToUTM(p[0], p[1]);
            assertEquals((int) p[2], Geodetic.utmZone);
            assertEquals((char) p[3], Geodetic.utmLetter);
            assertEquals(p[4], utm.x, 0.05);
            assertEquals(p[5], utm.y, 0.05);
            Coordinate back = Geodetic.UTMToGeog(utm.x, utm.y);
            assertEquals(p[1], back.x, 1e-7);
            assertEquals(p[0], back.y, 1e-7);
        }
        // Latitude 91 is out of range: without the strict flag it gives 0, and with it
        // NumberFormatException is thrown.
        assertEquals(0.0, Geodetic.s2lat("91", false), 0.0);
        assertThrows(NumberFormatException.class, () -> Geodetic.s2lat("91", true));
        assertThrows(NumberFormatException.class, () -> Geodetic.s2lon("abc", true));
    }

    @Test
    public void simulatorStep() {
        // A one-element-per-value array lets the anonymous delegate store what it is sent.
        final double[] pos = new double[2];
        PositionSimulator sim = PositionSimulator.getInstance();
        sim.delegate = new PositionInputDelegate() {
            public void onPositionAvailableNotification(boolean positionAvailable, boolean sensorEnabled) {
            }

            public void onPositionChangedNotification(Date t, double lat, double lon, double alt, double acc, double speed, double hdg, int sats) {
                pos[0] = lat;
                pos[1] = lon;
            }

            public void onHPRChangedNotification(double heading, double pitch, double roll) {
            }
        };
        // Heading 90 at speed 10 for one simulated second moves east 10 m, which is 10 /
        // 111319.49, about 8.98e-5 degrees of longitude.
        sim.setPosition(0, 0);
        sim.setHeading(90);
        sim.setSpeed(10);
        sim.start();
        idleFor(1);
        sim.stop();
        // a degree of longitude at the equator is 111319.49 m, one of latitude 110574.27 m
        assertEquals(0.0, pos[0], 1e-12);
        assertEquals(10 / 111319.49, pos[1], 1e-9);

        // Speed is still 10, so step(1) plus one simulated second moves 20 m north, which is 20 /
        // 110574.27, about 1.81e-4 degrees.
        sim.setPosition(0, 0);
        sim.setHeading(0);
        sim.step(1);
        sim.start();
        idleFor(1);
        sim.stop();
        assertEquals(20 / 110574.27, pos[0], 1e-9);
        assertEquals(0.0, pos[1], 1e-12);
    }

    // the longest round bar that fits, in the large unit once one of it fits
    @Test
    public void scaleBar() {
        // The columns are unit, pixels per metre, widest bar allowed in pixels, expected label and
        // expected bar length. For example, 200 ft is 60.96 m, which at 1.0 gives 60.96 px, and 5
        // mi is 8046.72 m, which at 0.01 gives 80.4672 px.
        Object[][] cases = {
                {Units.DistanceUnit.METRIC, 1.0, 100.0, "100 m", 100.0},
                {Units.DistanceUnit.METRIC, 1.0, 500.0, "500 m", 500.0},
                {Units.DistanceUnit.METRIC, 0.5, 500.0, "1 km", 500.0},
                {Units.DistanceUnit.METRIC, 0.01, 100.0, "10 km", 100.0},
                {Units.DistanceUnit.USA, 1.0, 100.0, "200 ft", 60.96},
                {Units.DistanceUnit.UK, 1.0, 100.0, "100 yd", 91.44},
                {Units.DistanceUnit.USA, 0.01, 100.0, "5 mi", 80.4672}};
        try {
            for (Object[] c : cases) {
                Scale.setDistanceUnitType((Units.DistanceUnit) c[0]);
                Scale.Bar bar = Scale.bar((Double) c[1], (Double) c[2]);
                assertEquals(c[3], bar.label);
                assertEquals((Double) c[4], bar.pixels, 1e-6);
            }
        } finally {
            // The distance unit is static and resetApp does not reset it, so it goes back to
            // metric even when an assertion fails.
            Scale.setDistanceUnitType(Units.DistanceUnit.METRIC);
        }
    }
}
