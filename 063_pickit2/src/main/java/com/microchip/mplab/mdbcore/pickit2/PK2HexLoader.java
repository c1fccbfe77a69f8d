/*
 * Loads hex images through the ToolExecMediator and collapses their records into one byte buffer,
 * remembering its start byte address for getAddress. getInstance hands out one shared instance;
 * init supplies the mediator and deInit clears it. readFile and readDebugExec throw until init has
 * run.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.mdbcore.ToolExecMediator.HexLoader;
import com.microchip.mplab.mdbcore.ToolExecMediator.LoadRecord;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;

import java.io.InputStream;
import java.util.Vector;

public class PK2HexLoader {
	private static PK2HexLoader theOne = null;
	private ToolExecMediator tem = null;

	/**
	 * -1 until a read succeeds; each successful read overwrites it, and a failed read leaves it
	 * unchanged because it is set only after all checks.
	 */
	private long address = -1;

	public static PK2HexLoader getInstance() {
		if (theOne == null)
			theOne = new PK2HexLoader();
		return theOne;
	}

	public void init(ToolExecMediator tem) {
		this.tem = tem;
	}

	public void deInit() {
		this.tem = null;
	}

	/**
	 * Failure at any stage (load, collapse, missing buffer) is reported as INVALID_VALUE with the
	 * file name as the message argument.
	 */
	public byte[] readFile(String fileName) throws PKException {
		if (this.tem == null)
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, "no tem");

		Vector<LoadRecord> records = this.tem.LoadFile(fileName, ToolExecMediator.FileType.FT_HEX);
		if (records == null)
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, fileName);

		// The records are collapsed into one record; its buffer is returned and its byte address
		// becomes the buffer's start address.
		LoadRecord lr = this.tem.CollapseLoadRecords(records);
		if (lr == null)
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, fileName);

		byte[] res = lr.getByteBuffer();
		if (res == null)
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, fileName);

		this.address = lr.getByteAddress();
		return res;
	}

	/**
	 * For the name ending ".PK2HexLoader", the path becomes "PK2HexLoader.class"; getResource
	 * resolves it next to this class, and cutting at the last "/" leaves that directory, where
	 * fileName is then loaded.
	 */
	public byte[] readFileFromJar(String fileName) throws PKException {
		// Resolve fileName relative to the location of this class's resource
		String path = this.getClass().getName();
		path = path.substring(path.lastIndexOf("."));
		if (path.startsWith("."))
			path = path.substring(1);
		if (!path.contains(".class"))
			path = path + ".class";

		path = this.getClass().getResource(path).getFile();
		path = path.substring(0, path.lastIndexOf("/"));

		return readFile(path + "/" + fileName);
	}

	/**
	 * Same checks as readFile, but the image comes from the mediator's debug executive, and each
	 * message names which step failed.
	 */
	public byte[] readDebugExec() throws PKException {
		if (this.tem == null)
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE,
					"HexLoader::readDebugExec, no tem");
		Vector<LoadRecord> records = this.tem.LoadDebugExec();
		if (records == null)
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE,
					"HexLoader::readDebugExec, LoadDebugExec 1");

		LoadRecord lr = this.tem.CollapseLoadRecords(records);
		if (lr == null)
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE,
					"HexLoader::readDebugExec, LoadDebugExec 2");

		byte[] res = lr.getByteBuffer();
		if (res == null)
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE,
					"HexLoader::readDebugExec, LoadDebugExec 3");

		this.address = lr.getByteAddress();
		return res;
	}

	/**
	 * Keeps only records that lie wholly inside the range: with start 0x0 and end 0x100, a record
	 * at 0xF0 of 0x20 bytes ends at 0x110 and is dropped whole rather than trimmed. An input with
	 * no records at all throws.
	 */
	public byte[] readFileInRange(InputStream input, long start, long end) throws PKException {
		Vector<LoadRecord> records = new Vector<LoadRecord>();
		HexLoader.readHexFile(input, records);
		if (records.isEmpty())
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, "");
		Vector<LoadRecord> recordsInRange = new Vector<LoadRecord>();
		for (LoadRecord record : records) {
			if (record.getByteAddress() >= start
					&& (record.getByteAddress() + record.getBufferLength()) <= end) {
				recordsInRange.add(record);
			}
		}

		LoadRecord lr = this.tem.CollapseLoadRecords(recordsInRange);
		if (lr == null)
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, "");

		byte[] res = lr.getByteBuffer();
		if (res == null)
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, "");

		this.address = lr.getByteAddress();
		return res;
	}

	public long getAddress() {
		return this.address;
	}
}
