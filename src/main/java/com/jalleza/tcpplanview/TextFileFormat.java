package com.jalleza.tcpplanview;

/**
 * Tells XML from JSON text by its first character that is not white space.
 */
class TextFileFormat {
	enum FileFormat {XML, JSON, UNKNOWN}

	static FileFormat getFileType(String text) {
		String trimmed = (text == null ? "" : text.trim());
		if (trimmed.startsWith("<")) return FileFormat.XML;
		if (trimmed.startsWith("{") || trimmed.startsWith("[")) return FileFormat.JSON;
		return FileFormat.UNKNOWN;
	}
}
