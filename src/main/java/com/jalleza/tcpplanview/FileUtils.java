package com.jalleza.tcpplanview;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FileUtils {
	/**
	 * "log.txt" with "csv" or ".csv" both give "log.csv". A null newExt, or a name with no dot,
	 * returns an unchanged copy.
	 */
	static String changeFileExtension(String filename, String newExt) {
		String changedName = null;
		if (filename != null) {
			// we know position will be somewhere in the string, so create a new
			// StringBuffer of the same length...
			StringBuffer changedStr = new StringBuffer(filename);
			if (newExt != null) {
				// go backwards until we hit the '.'; a name without one is kept as it is
				int n = filename.length() - 1;
				while (n >= 0 && changedStr.charAt(n) != '.') {
					--n;
				}
				if (n >= 0 && changedStr.charAt(n) == '.') {
					// remove the old extension after the '.'
					changedStr.setLength(n + 1);
					// if the new extension starts with the '.' - delete the
					// existing '.' first...
					if (newExt.charAt(0) == '.')
						changedStr.deleteCharAt(n);
					// whether or not we deleted the '.' - add the new extension
					// to the end of the string
					changedStr.append(newExt);
				}
			}
			changedName = changedStr.toString();
		}
		return changedName;
	}

	/**
	 * Text after the last '.', without the dot: "a.tar.gz" gives "gz", a name with no dot gives
	 * null, and a trailing dot gives "".
	 */
	static String getFileExtension(String filename) {
		String ret = null;
		if (filename != null) {
			// go backwards, just below the end until we hit the '.'
			int n = filename.length() - 1;
			while (n >= 0 && filename.charAt(n) != '.') {
				--n;
			}
			// if we found it
			if (n >= 0 && filename.charAt(n) == '.') {
				// return the rest of the string
				ret = filename.substring(n + 1);
			}
		}
		return ret;
	}

	static String getParentDir(String filename) {
		String ret = null;
		if (filename != null) {
			try	{
				File myFile = new File(filename);
				ret = myFile.getParent();
			} catch (Exception ex) {
				// if there was any problem return null
			}
		}
		return ret;
	}

	/**
	 * Static because the anonymous filter reads it. Both scan methods are synchronized so one scan
	 * cannot overwrite another's value mid-listing.
	 */
	private static String[] scanExt = null;
	
	/**
	 * Returns the sorted names of regular files only, excluding directories. Returns null when
	 * nothing matches or listFiles fails.
	 */
	static synchronized String[] scanFilesInDir(String dirPath, String[] extList) {
		String[] fileList = null;
		if (dirPath != null) {
			// if extList is null we will scan ALL files - otherwise just those
			// with the requested extension
			scanExt = extList;
			// a File object representing the supplied directory
			File directory = new File(dirPath);
			File[] files = directory.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					boolean matchFound = false;
					if (pathname.isFile() == true) {
						if (scanExt == null) {
							matchFound = true;
						} else {
							String filename = pathname.getName();
							if (filename != null) {
								String extension = getFileExtension(filename);
								if (extension != null) {
									int n = 0;
									while (n < scanExt.length && matchFound == false) {
										// Exact, case-sensitive match with no dot: "TXT" does not
										// match "txt".
										if (extension.compareTo(scanExt[n]) == 0) {
											matchFound = true;
										}
										++n;
									}
								}
							}
						}
					}
					return matchFound;
				}
			});
			if (files != null && files.length > 0) {
				// Ordered by File.compareTo on the full pathnames.
				Arrays.sort(files);
				fileList = new String[files.length];
				for (int f = 0; f < files.length; ++f)
					fileList[f] = files[f].getName();
			}
		}
		return fileList;
	}

	private static String scanPrefix = null;
	
	/**
	 * Returns files or directories, never both, depending on scanDirectories.
	 */
	static synchronized String[] scanDirWithPrefix(String dirPath, String prefix, final boolean scanDirectories) {
		String[] fileList = null;
		if (dirPath != null) {
			// if prefix is null we will scan ALL files/directories - otherwise just those
			// starting with the given prefix...
			scanPrefix = prefix;
			// a File object representing the supplied directory
			File directory = new File(dirPath);
			File[] files = directory.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					boolean matchFound = false;
					if ((pathname.isFile() == true && scanDirectories == false) || (pathname.isDirectory() == true && scanDirectories == true)) {
						if (scanPrefix == null) {
							matchFound = true;
						} else {
							String filename = pathname.getName();
							if (filename.startsWith(scanPrefix) == true)
								matchFound = true;
						}
					}
					return matchFound;
				}
			});
			if (files != null && files.length > 0) {
				Arrays.sort(files);
				fileList = new String[files.length];
				for (int f = 0; f < files.length; ++f)
					fileList[f] = files[f].getName();
			}
		}
		return fileList;
	}

	/**
	 * For "log" + 14 digits + ".txt" (length 21): ext starts at 18, the dot is at 17, and 17 - 14
	 * = 3 is where the stamp starts. Only the 8-digit day is parsed, as midnight, so with numDays
	 * 0 a stamp from today already counts as older. A negative numDays or an unparsable day gives
	 * false.
	 */
	static boolean fileIsOlderThan(String filename, int numDays) {
		boolean isOlder = false;
		if (filename != null && numDays >= 0) {
			// the file name is expected to end with a 14 digit date/time
			// stamp (yyyyMMddHHmmss) just before the extension
			String ext = getFileExtension(filename);
			int dayStartPos = 0;
			if (ext == null) {
				dayStartPos = filename.length();
			} else {
				dayStartPos = filename.lastIndexOf(ext) - 1;
			}
			if (dayStartPos != -1) {
				// date should be the first 8 of the 14 digits preceding the extension...
				dayStartPos -= 14;
				if (dayStartPos >= 0) {
					SimpleDateFormat formatter;
					formatter = new SimpleDateFormat();
					formatter.applyPattern("yyyyMMdd");
					ParsePosition pos = new ParsePosition(0);
					Date fileDate = formatter.parse(filename.substring(dayStartPos, dayStartPos + 8), pos);
					if (fileDate != null) {
						long lastDateAllowed = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(numDays);
						if (fileDate.compareTo(new Date(lastDateAllowed)) < 0)
							isOlder = true;
					}
				}
			}
		}
		return isOlder;
	}

	// returns true if the requested directory, including its full path, exists
	static boolean dirExists(String dirname) {
		boolean exists = false;
		if (dirname != null) {
			try {
				File myDir = new File(dirname);
				exists = myDir.exists();
			} catch (Exception ex) {
				// if the requested file didn't exist don't return true
			}
		}
		return exists;
	}

	// returns 'true' if the directory specified by the full path could be
	// created or already exists
	static boolean createDir(String fullPath) {
		boolean doesExist = false;
		if (fullPath != null) {
			try {
				File dir = new File(fullPath);
				if (dir.exists() == true || dir.mkdirs() == true)
					doesExist = true;
			} catch (Exception ex) {
				// if the requested dir doesn't exist or can't be created don't
				// return true
			}
		}
		return doesExist;
	}

	// recursively deletes the given file or directory and everything within it
	private static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	// tries to delete the specified DIRECTORY (not file) and all files within
	// it...
	static boolean deleteDir(String dirname) {
		boolean deleted = false;
		if (dirname != null) {
			try {
				File dir = new File(dirname);
				if (dir.isDirectory())
				{
					deleted = deleteDir(dir);
				}
			} catch (Exception ex) {
				// if the requested directory couldn't be deleted... just return
				// false
			}
		}
		return deleted;
	}

	// returns true if the requested file, including a full specified path, exists
	static boolean fileExists(String path, String filename)
	{
		boolean exists = false;
		if (path != null)
		{
			try	{
				File myFile = new File(path, filename);
				exists = myFile.exists();
			} catch (Exception ex) {
				// if the requested file didn't exist... just return false
			}
		}
		return exists;
	}

	// reads the contents of the specified file as a single String
	// if the file could not be opened or any read problems occur... returns null
	static String readFromFile(String path, String filename) {
		String fileString = null;
		if (path != null && filename != null) {
			try {
				File inputFile = new File(path, filename);
				if (inputFile.exists()) {
					FileReader inputFileReader = new FileReader(inputFile);
					try
					{
						char[] inputBuffer = new char[(int) inputFile.length()];
						int numCharsRead = inputFileReader.read(inputBuffer);
						// copy over the char array into a string...
						fileString = new String(inputBuffer, 0, numCharsRead);
					}
					finally
					{
						inputFileReader.close();
					}
				}
			} catch (Exception ex) {
				// if the requested file couldn't be opened, etc. just return
				// null
			}
		}
		return fileString;
	}

	// writes the given string into a file with the requested name, in the given directory
	// returns 'true' if the file was created successfully otherwise 'false'
	static boolean writeToFile(String path, String filename, String fileContents) {
		boolean createdFile = false;
		if (path != null && filename != null && fileContents != null) {
			// create a new file, write the contents, then return true
			try {
				File file = new File(path, filename);
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				file.setReadable(true, false);
				OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file, false));
				try {
					out.write(fileContents);
				} finally {
					out.close();
				}
				createdFile = true;
			} catch (Exception ex) {
				// if the file could not be created - don't return true
			}
		}
		return createdFile;
	}

	// Read the file specified as a byte array and return byte array, or return null
	static byte[] readByteArrayFromFile(String path, String filename) {
		byte[] data = null;
		if (path != null && filename != null) {
			File file = null;
			try {
				file = new File(path, filename);
				if (file.exists()) {
					int len = (int) file.length();
					if (len > 0) {
						data = new byte[len];
					}
				}
			} catch (Exception ex) {
				// if there was a problem opening the filename...
			}
			if (data != null) {
				try {
					// create a buffered stream to improve performance
					FileInputStream fis = new FileInputStream(file);
					BufferedInputStream bis = new BufferedInputStream(fis);
					DataInputStream dis = new DataInputStream(bis);
					try {
						// read in the whole file in one read
						dis.readFully(data);
					} finally {
						// close the streams
						dis.close();
						bis.close();
					}
				} catch (Exception ex1) {
					// a failed read returns null, not a partly read array
					data = null;
				}
			}
		}
		return data;
	}

	/**
	 * Reads little-endian 16-bit values. An odd final byte is ignored. Bytes 0x34, 0x12 give
	 * 0x1234.
	 */
	static short[] readShortArrayFromFile(String path, String filename) {
		short[] shorts = null;
		byte[] bytes = readByteArrayFromFile(path, filename);
		if (bytes != null)
		{
			shorts = new short[bytes.length / 2];
			int byteIndex = 0;
			for (int shortIndex = 0; shortIndex < shorts.length; ++shortIndex)
			{
				// little-endian: low byte first, must not be sign extended
				shorts[shortIndex] = (short) ((bytes[byteIndex] & 0xFF) + (bytes[byteIndex + 1] << 8));
				byteIndex += 2;
			}
		}
		return shorts;
	}

	// DELETE the given filename from the given directory
	static boolean deleteFileInDir(String path, String filename) {
		boolean deleted = false;
		if (path != null) {
			// delete the file from the requested directory and return whether it was deleted
			try {
				File fileToDelete = new File(path, filename);
				deleted = fileToDelete.delete();
			} catch (Exception ex) {
				// if the file could not be deleted - don't return true
			}
		}
		return deleted;
	}

	// DELETE the file with the given full path
	static boolean deleteFile(String filePath) {
		boolean deleted = false;
		if (filePath != null) {
			// delete the file and return whether it was deleted
			try {
				File fileToDelete = new File(filePath);
				deleted = fileToDelete.delete();
			} catch (Exception ex) {
				// if the file could not be deleted don't return true
			}
		}
		return deleted;
	}

	// MOVE the given file (file path) from the given directory to the targetDir
	static boolean moveFileToDir(String filePath, String targetDir) {
		boolean moved = false;
		if (filePath != null && targetDir != null) {
			// move the file to the requested directory and return whether it was moved
			try {
				File sourceFile = new File(filePath);
				// The name is appended directly, so targetDir must end with a separator: "/out/" +
				// "a.txt".
				File destFile = new File(targetDir + sourceFile.getName());
				moved = sourceFile.renameTo(destFile);
			} catch (Exception ex) {
				// if the file could not be moved don't return true
			}
		}
		return moved;
	}

}
