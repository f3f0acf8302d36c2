/*
 * Runs a touch-panel pressure calibration through the native adapter it extends, keeping all
 * progress and results in a shared ZCalibBeans object. initialize must run first: it stores the
 * bean and the PanelSpec, configures and opens the device, and creates the values queue.
 * calibrateNormal starts a run according to the bean's init state. Each point is then driven by
 * sendStep or verifyPoint and collected by finishCalPoint or finishVerifyPoint, which read a
 * block of 16-bit samples, average a window of them and write the result back into the bean.
 * writeTable, sendFrame or sendFullFrame push the collected values to the device, and stopDevice
 * ends the session. Every single register write goes through the private sendCommand wrapper,
 * which sends nothing while getLastResult is non-zero.
 */
package com.melroto.zcalib.standalone.api;

import java.util.ArrayList;

public class NormalCalibration extends NativeCalibrationAdapter  {

	/**
	 * Spec tables that supply the per-step sample windows, the range limits, the sample delays and
	 * the filler buffer; null until initialize runs.
	 */
	private PanelSpec specs = null;
	/**
	 * Shared bean holding the point count, step, init state, spec rows and results; nearly every
	 * method dereferences it, so it must be set by initialize first.
	 */
	private ZCalibBeans zCalibBeans = null;
	/**
	 * Values queued by queueValue or addValue for init state 2, where finishCalPoint and
	 * finishVerifyPoint average this list instead of reading the device; both methods clear it before
	 * returning 0.
	 */
	protected ArrayList<Integer> values = null;
	private int state;
	private boolean enabled = true;
	private String message;

	/**
	 * Stores both references before setConfig and openDevice so later calls see them. values is
	 * created last, so queueing before initialize has run fails on a null list.
	 */
	protected final void initialize(ZCalibBeans zCalibBeans, PanelSpec specs) {
		this.zCalibBeans = zCalibBeans;
		this.specs = specs;
		setConfig(specs);

		openDevice();

		values = new ArrayList<Integer>();
	}

	/**
	 * The count set here sizes the address and frame arrays in calibrateNormal, writeTable,
	 * sendFrame and sendFullFrame.
	 */
	protected final void setPointCount(int count) {
		this.zCalibBeans.setCalPointCount(count);
	}

	/**
	 * Returns the bean's calibration point count, the same value setPointCount stores.
	 */
	protected final int getCalPointCount() {
		return zCalibBeans.getCalPointCount();
	}

	/**
	 * describe reports this verify index, and formatValues uses it as the number of cal limits to
	 * print.
	 */
	private void setVerifyIndex(int index) {
		this.zCalibBeans.setVerifyIndex(index);
	}

	protected final int openConnection() {
		int ret = startNativeCalibration();
		return ret;
	}

	/**
	 * Each row needs at least two entries: writeTable and sendFullFrame send columns 0 and 1 of
	 * rows 0 to count-1.
	 */
	protected final void setTable(int specList[][]) {
		this.zCalibBeans.setPointSpecs(specList);
	}

	/**
	 * The init state stored here selects the branch in calibrateNormal, finishCalPoint,
	 * finishVerifyPoint and averageValues.
	 */
	protected final void setMode(int mode) {
		this.zCalibBeans.setInitState(mode);
	}

	protected final String describe() {
		String str = "type: normal calib \n";
		str += "Spec ranging: " + this.zCalibBeans.getSpecRange() + " \n";
		str += "Cal point count: " + this.zCalibBeans.getCalPointCount() + " \n";
		str += "Verify point count: " + this.zCalibBeans.getVerifyIndex() + " \n";
		str += "Zt: " + this.zCalibBeans.getZTarget() + " \n";
		str += "Current Step: " + this.zCalibBeans.getStep() + "\n";
		return str;
	}

	/**
	 * Returns -1 unless the bean's step is 2, -2 if any write fails or the last result is
	 * non-zero, and 0 otherwise. An init state of 1 or any value not handled below also returns 0,
	 * sends nothing and leaves running unset.
	 */
	protected final int calibrateNormal() {
		if (!this.isStage(2)) {
			return -1;
		}

		if(this.zCalibBeans.getInitState() == 0) {
			// Builds the progression used by writeTable, starting at 0xC36 and stepping by 2; a
			// count of 3 gives 0xC36, 0xC38, 0xC3A. With a count of zero the store to index 0
			// throws.
			short[] rawArray = new short[this.zCalibBeans.getCalPointCount()];
			rawArray[0] = (short)0xC36;
			for(int i=1;i<rawArray.length;i++) {
				rawArray[i] = (short)(rawArray[i-1] + 2);
			}

			int lastResult = getLastResult();
			if (lastResult == 0x0000) {
				// Pulses 0x0813 with 0x01 then 0x00, waits, enables 0x0819 and finally writes
				// 0xC2A. An interrupted sleep is swallowed, so the sequence continues with a
				// shorter pause. A failure returns -2 and leaves the earlier writes in place.
				int _ret = this.sendCommand((short) 0x0813, (short) (1 << 0), new byte[] { (byte) 0x01 });
				if (_ret != 0x0000) {
					return -2;
				}

				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}

				_ret = this.sendCommand((short) 0x0813, (short) (1 << 0), new byte[] { (byte) 0x00 });
				if (_ret != 0x0000) {
					return -2;
				}

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}

				 _ret = this.sendCommand((short) 0x0819, (short) (1 << 0), new byte[] { (byte)0x01 });
				if (_ret != 0x0000) {
					return -2;
				}

				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
				}

				_ret = this.sendCommand((short) 0xC2A, (short) (1 << 0), new byte[] { (byte) 0x00 });
				if (_ret != 0x0000) {
					return -2;
				}
				// Running is set only after all four writes have succeeded.
				this.zCalibBeans.setRunning(true);
			}else {
				return -2;
			}
		}else if(this.zCalibBeans.getInitState() == 2) {
			int _ret = this.sendCommand((short) 0x0813, (short) (1 << 0), new byte[] { (byte) 0x01 });
			if (_ret != 0x0000){
				return -2;
			}

			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}

			_ret = this.sendCommand((short) 0x0813, (short) (1 << 0), new byte[] { (byte) 0x00 });
			if (_ret != 0x0000) {
				return -2;
			}

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}

			_ret = this.sendCommand((short) 0x0819, (short) (1 << 0), new byte[] { (byte)0x01 });
			if (_ret != 0x0000) {
				return -2;
			}

			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
			}

			// This branch writes 0x02 to 0xC2A where states 0 and 3 write 0x00; writeTable also
			// finishes with 0x02 to the same address.
			_ret = this.sendCommand((short) 0xC2A, (short) (1 << 0), new byte[] { (byte) 0x02 });
			if (_ret != 0x0000) {
				return -2;
			}
			this.zCalibBeans.setRunning(true);
		}else if(this.zCalibBeans.getInitState() == 3) {
			short[] rawArray = new short[this.zCalibBeans.getCalPointCount()];
			rawArray[0] = (short)0xC36;
			for(int i=1;i<rawArray.length;i++) {
				rawArray[i] = (short)(rawArray[i-1] + 2);
			}

			int lastResult = getLastResult();
			if (lastResult == 0x0000) {
				int _ret = this.sendCommand((short) 0x0813, (short) (1 << 0), new byte[] { (byte) 0x01 });
				if (_ret != 0x0000) {
					return -2;
				}

				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}

				_ret = this.sendCommand((short) 0x0813, (short) (1 << 0), new byte[] { (byte) 0x00 });
				if (_ret != 0x0000) {
					return -2;
				}

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}

				 _ret = this.sendCommand((short) 0x0819, (short) (1 << 0), new byte[] { (byte)0x01 });
				if (_ret != 0x0000) {
					return -2;
				}

				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
				}

				_ret = this.sendCommand((short) 0xC2A, (short) (1 << 0), new byte[] { (byte) 0x00 });
				if (_ret != 0x0000) {
					return -2;
				}
				this.zCalibBeans.setRunning(true);
			}else {
				return -2;
			}
		}else if(this.zCalibBeans.getInitState() == 4 || this.zCalibBeans.getInitState() == 5) {
			int lastResult = getLastResult();
			if (lastResult == 0x0000) {
				int _ret = this.sendCommand((short) 0xC2A, (short) (1 << 0), new byte[] { (byte) 0x01 });
				if (_ret != 0x0000) {
					return -2;
				}
				this.zCalibBeans.setRunning(true);
			}else {
				return -2;
			}
		}
		return 0x0000;
	}



	@Override
	protected final int getStatus() {
		return this.zCalibBeans.getVerifyTotal();
	}

	@Override
	protected final int readCalValue() {
		int lastResult = getLastResult();
		if (lastResult == 0x0000) {
			ArrayList dumpArray = sendCommand(2, 0x246, (short) (1 << 1), null, null);

			boolean isSuccess = (boolean) dumpArray.get(0);
			if (isSuccess) {
				byte[] readArray = (byte[]) dumpArray.get(1);
				int calMinPRS = readArray[1] & 255;
				calMinPRS = (calMinPRS << 8) | (readArray[0] & 255);

				this.zCalibBeans.setVerifyTotal(0);
				return calMinPRS;
			}else {
				this.zCalibBeans.setVerifyTotal(-7);
			}

		}else {
			return -2;
		}
		return 0;
	}

	@Override
	protected final int writeMode(int mode) {
		byte[] writeArray = null;
		switch (mode) {
		case 0:
			writeArray = new byte[] {(byte)0x00};
			break;
		case 1:
			writeArray = new byte[] {(byte)0x01};
			break;
		case 2:
			writeArray = new byte[] {(byte)0x02};
			break;
		default:
			return -2;
		}
		int _ret = sendCommand((short) 0x818, (short) (1 << 0), writeArray);
		return _ret;
	}


	@Override
	protected final int readVerifyValue() {
		int lastResult = getLastResult();
		if (lastResult == 0x0000) {
			ArrayList dumpArray = sendCommand(2, 0x2B4, (short) (1 << 1), null, null);

			boolean isSuccess = (boolean) dumpArray.get(0);
			if (isSuccess) {
				byte[] readArray = (byte[]) dumpArray.get(1);
				int readMinPRS = readArray[1] & 255;
				readMinPRS = (readMinPRS << 8) | (readArray[0] & 255);

				return readMinPRS;
			}
		} else {
			return -2;
		}
		return -2;
	}


	@Override
	protected final int checkRange(int prsMinValue, int step) {
		int[] range = this.specs.getTargetRow(step);
		if(prsMinValue >= range[0] && prsMinValue <= range[1]) {
			return 1000;
		}else{
			if(prsMinValue < range[0]) {
				setFailMessage(PanelSpec.buildRangeErrorMessage(step+1, 0, prsMinValue));
			}else {
				setFailMessage(PanelSpec.buildRangeErrorMessage(step+1, 1, prsMinValue));
			}
			return 1001;
		}
	}
	
	/**
	 * A failed read leaves the reading at 0, which is still checked against the limits. The result
	 * is 1000 when the reading is inside the inclusive range and -1001 otherwise.
	 */
	private int checkReading() {
		int readMinPRS = 0;
		ArrayList dumpArray = sendCommand(2, 0xC94, (short) (1 << 1), null, null);
		boolean isSuccess = (boolean) dumpArray.get(0);
		if (isSuccess) {
			byte[] readArray = (byte[]) dumpArray.get(1);

			readMinPRS = readArray[1] & 255;
			readMinPRS = (readMinPRS << 8) | (readArray[0] & 255);
		}
		
		int[] range = this.specs.getRangeLimits();
		if(readMinPRS >= range[0] && readMinPRS <= range[1]) {
			return 1000;
		}else{
			return -1001;
		}
	}



	/**
	 * Returns 0 on success and -2 when the last result is non-zero or the reply's first element is
	 * false. len is the payload size in bytes: 1 << 0 for a single byte and 1 << 1 for a short.
	 */
	private int sendCommand(short cmd, short len, byte[] packet) {
		int lastResult = getLastResult();
		if (lastResult == 0x0000) {
			ArrayList pendingArray = sendCommand(3, cmd, len, packet, null);
			boolean isSuccess = (boolean) pendingArray.get(0);
			if (isSuccess) {
			} else {
				return -2;
			}
		} else {
			return -2;
		}
		return 0x0000;
	}

	/**
	 * Writes three shorts per point to consecutive addresses from 0xC36: spec column 0, spec
	 * column 1, then the cal value. With a count of 2, point 0 goes to 0xC36, 0xC38, 0xC3A and
	 * point 1 to 0xC3C, 0xC3E, 0xC40. The z target, the count and 0x02 follow, in that order.
	 */
	protected final int writeTable() {
		short[] rawArray = new short[this.zCalibBeans.getCalPointCount()*3];

		int lastResult = getLastResult();
		if (lastResult == 0x0000) {
			int ver_cnt = 0;
			int[][] specArray = this.zCalibBeans.getPointSpecs();
			rawArray[0] = (short)0xC36;
			for(int i=1;i<rawArray.length;i++) {
				rawArray[i] = (short)(rawArray[i-1] + 2);
			}

			for(int i=0;i<rawArray.length;i+=3) {
				byte[] byteArr0 = ByteUtils.shortToBytes((short) specArray[ver_cnt][0]);
				byte[] byteArr1 = ByteUtils.shortToBytes((short) specArray[ver_cnt][1]);
				byte[] byteArr2 = ByteUtils.shortToBytes((short) this.zCalibBeans.getCalValue(ver_cnt));
				int _ret0 = sendCommand(rawArray[i], (short) (1 << 1), byteArr0);
				int _ret1 = sendCommand(rawArray[i+1], (short) (1 << 1), byteArr1);
				int _ret2 = sendCommand(rawArray[i+2], (short) (1 << 1), byteArr2);
				// All three writes of a point are attempted before the check, and the points
				// already written stay on the device when -2 is returned.
				if(_ret0 != 0 || _ret1 != 0 || _ret2 != 0) return -2;
				ver_cnt++;
			}

			int _ret = sendCommand((short) 0xC34, (short) (1 << 1), ByteUtils.shortToBytes((short) this.zCalibBeans.getZTarget()));
			if (_ret != 0x0000) {
				return -2;
			}
			_ret = sendCommand((short) 0xC32, (short) (1 << 1), ByteUtils.shortToBytes((short) this.zCalibBeans.getCalPointCount()));
			if (_ret != 0x0000) {
				return -2;
			}
			_ret = sendCommand((short) 0xC2A, (short) (1 << 0), new byte[] {(byte)0x02});
			if (_ret != 0x0000) {
				return -2;
			}
		}else{
			return -2;
		}
		return 0x0000;
	}

	/**
	 * Packs a 4-byte header (a5 5a plus the point count), one 4-byte delay/cal-value pair per
	 * point, a 4-byte checksum and 23 copies of the spec buffer back to back into 128 bytes. Any
	 * bytes left over stay zero, and a total above 128 makes the copy throw.
	 */
	private int sendFrame() {
		ArrayList randomArray = new ArrayList();
		int array_index = 0;

		int[] randomDelayArr = this.specs.getSampleDelays()[0];
		byte header[] = new byte[] { (byte) 0xa5, (byte) 0x5a };
		byte[] capacityBytes = ByteUtils.shortToBytes((short) this.zCalibBeans.getCalPointCount());
		randomArray.add(new byte[] { header[0], header[1], capacityBytes[0], capacityBytes[1] });

		// checksum: seed plus point count plus every delay and calibration value
		int itemization_value = 0x5AA5 + this.zCalibBeans.getCalPointCount();
		// i steps by 2 up to count*2, so the loop runs once per point. Delay row 0 must hold at
		// least count entries.
		for (int i = 0; i < this.zCalibBeans.getCalPointCount() << 1; i += 2) {
			byte[] delayBytes = ByteUtils.shortToBytes((short) randomDelayArr[array_index]);
			byte[] muliBytes = ByteUtils.shortToBytes((short) this.zCalibBeans.getCalValue(array_index));
			byte[] byte_dirty_write = new byte[] { delayBytes[0], delayBytes[1], muliBytes[0], muliBytes[1] };
			randomArray.add(byte_dirty_write);

			// The sum uses the full int values even though only their short-truncated bytes are
			// written. Two points with delays 10, 20 and cal values 100, 200 give 0x5AA5 + 2 + 110
			// + 220 = 23537.
			itemization_value = itemization_value + randomDelayArr[array_index] + this.zCalibBeans.getCalValue(array_index);
			array_index++;
		}

		byte[] capacityBytes2 = ByteUtils.intToBytes(itemization_value);
		randomArray.add(new byte[] { capacityBytes2[0], capacityBytes2[1], capacityBytes2[2], capacityBytes2[3] });

		for (int i = 0; i < 23; i++) {
			randomArray.add(this.specs.getBuffer());
		}

		int fixed_bytes = 128;
		byte[] byte_arr = new byte[fixed_bytes];
		int write_index = 0;
		for (int k = 0; k < randomArray.size(); k++) {
			byte[] readData = (byte[]) randomArray.get(k);
			for (int i = 0; i < readData.length; i++) {
				byte_arr[write_index] = readData[i];
				write_index++;
			}
		}

		// The verify count is set to 1 and then tested; on that path it becomes 999 before the
		// block write.
		this.zCalibBeans.setVerifyCount(1);

		if (this.zCalibBeans.getVerifyCount() == 1) {
			this.zCalibBeans.setVerifyCount(999);
			try {
				// A 500 ms pause on each side of the 128-byte block write to 0x1000BF00. An
				// interruption prints the trace and returns -2.
				Thread.sleep(500);
				ArrayList pendingArray = sendCommand(4, 0x1000BF00, (short) fixed_bytes, byte_arr, null);

				boolean isSuccess = (boolean) pendingArray.get(0);
				if (isSuccess) {
				} else {
					return -2;
				}
				Thread.sleep(500);				
			} catch (InterruptedException e) {
				e.printStackTrace();
				return -2;
			}
			
			return 0x0000;
		}
		return -2;
	}

	/**
	 * Builds one six-byte record per point (spec column 0, spec column 1, cal value) and lays out
	 * a 128-byte block. Bytes 0 to 30 stay zero, offsets 31 to 37 hold a5-type marker bytes, the
	 * count and the z target, and records 0 to 14 fill offsets 38 to 127, as zeros past the count.
	 */
	protected final int sendFullFrame() {
		ArrayList frameSpecArray = new ArrayList();
		byte[] zBytes = ByteUtils.shortToBytes((short) this.zCalibBeans.getZTarget());
		byte[] pointCountBytes = ByteUtils.shortToBytes((short) this.zCalibBeans.getCalPointCount());
		int ver_cnt = 0;
		int[][] specArray = this.zCalibBeans.getPointSpecs();

		for(int i=0;i<this.zCalibBeans.getCalPointCount()*3;i+=3) {
			byte[] byteArr0 = ByteUtils.shortToBytes((short) specArray[ver_cnt][0]);
			byte[] byteArr1 = ByteUtils.shortToBytes((short) specArray[ver_cnt][1]);
			byte[] byteArr2 = ByteUtils.shortToBytes((short) this.zCalibBeans.getCalValue(ver_cnt));
			frameSpecArray.add(new byte[] {byteArr0[0], byteArr0[1], byteArr1[0], byteArr1[1], byteArr2[0], byteArr2[1]});
			ver_cnt++;
		}
		
		for(int i=frameSpecArray.size();i<15;i++) {
			frameSpecArray.add(new byte[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
		}

		int fixed_bytes = 128;
		byte[] byte_arr = new byte[fixed_bytes];
		// the frame payload starts at offset 31
		byte_arr[0 + 31] = (byte) 0x5a;
		byte_arr[1 + 31] = (byte) 0xa5;
		byte_arr[2 + 31] = (byte) 0xaa;
		byte_arr[3 + 31] = (byte) pointCountBytes[0];
		byte_arr[4 + 31] = (byte) pointCountBytes[1];
		byte_arr[5 + 31] = (byte) zBytes[0];
		byte_arr[6 + 31] = (byte) zBytes[1];
		
		// Record k occupies offsets 38 + 6k through 43 + 6k, so record 14 ends on byte 127. A
		// shorter list is padded with zero records to 15, and records past 15 are not copied.
		byte_arr[7 + 31] = ((byte[])frameSpecArray.get(0))[0];
		byte_arr[8 + 31] = ((byte[])frameSpecArray.get(0))[1];
		byte_arr[9 + 31] = ((byte[])frameSpecArray.get(0))[2];
		byte_arr[10 + 31] = ((byte[])frameSpecArray.get(0))[3];
		byte_arr[11 + 31] = ((byte[])frameSpecArray.get(0))[4];
		byte_arr[12 + 31] = ((byte[])frameSpecArray.get(0))[5];
		
		byte_arr[13 + 31] = ((byte[])frameSpecArray.get(1))[0];
		byte_arr[14 + 31] = ((byte[])frameSpecArray.get(1))[1];
		byte_arr[15 + 31] = ((byte[])frameSpecArray.get(1))[2];
		byte_arr[16 + 31] = ((byte[])frameSpecArray.get(1))[3];
		byte_arr[17 + 31] = ((byte[])frameSpecArray.get(1))[4];
		byte_arr[18 + 31] = ((byte[])frameSpecArray.get(1))[5];
		
		byte_arr[19 + 31] = ((byte[])frameSpecArray.get(2))[0];
		byte_arr[20 + 31] = ((byte[])frameSpecArray.get(2))[1];
		byte_arr[21 + 31] = ((byte[])frameSpecArray.get(2))[2];
		byte_arr[22 + 31] = ((byte[])frameSpecArray.get(2))[3];
		byte_arr[23 + 31] = ((byte[])frameSpecArray.get(2))[4];
		byte_arr[24 + 31] = ((byte[])frameSpecArray.get(2))[5];
		
		byte_arr[25 + 31] = ((byte[])frameSpecArray.get(3))[0];
		byte_arr[26 + 31] = ((byte[])frameSpecArray.get(3))[1];
		byte_arr[27 + 31] = ((byte[])frameSpecArray.get(3))[2];
		byte_arr[28 + 31] = ((byte[])frameSpecArray.get(3))[3];
		byte_arr[29 + 31] = ((byte[])frameSpecArray.get(3))[4];
		byte_arr[30 + 31] = ((byte[])frameSpecArray.get(3))[5];
		
		byte_arr[31 + 31] = ((byte[])frameSpecArray.get(4))[0];
		byte_arr[32 + 31] = ((byte[])frameSpecArray.get(4))[1];
		byte_arr[33 + 31] = ((byte[])frameSpecArray.get(4))[2];
		byte_arr[34 + 31] = ((byte[])frameSpecArray.get(4))[3];
		byte_arr[35 + 31] = ((byte[])frameSpecArray.get(4))[4];
		byte_arr[36 + 31] = ((byte[])frameSpecArray.get(4))[5];
		
		byte_arr[37 + 31] = ((byte[])frameSpecArray.get(5))[0];
		byte_arr[38 + 31] = ((byte[])frameSpecArray.get(5))[1];
		byte_arr[39 + 31] = ((byte[])frameSpecArray.get(5))[2];
		byte_arr[40 + 31] = ((byte[])frameSpecArray.get(5))[3];
		byte_arr[41 + 31] = ((byte[])frameSpecArray.get(5))[4];
		byte_arr[42 + 31] = ((byte[])frameSpecArray.get(5))[5];
		
		byte_arr[43 + 31] = ((byte[])frameSpecArray.get(6))[0];
		byte_arr[44 + 31] = ((byte[])frameSpecArray.get(6))[1];
		byte_arr[45 + 31] = ((byte[])frameSpecArray.get(6))[2];
		byte_arr[46 + 31] = ((byte[])frameSpecArray.get(6))[3];
		byte_arr[47 + 31] = ((byte[])frameSpecArray.get(6))[4];
		byte_arr[48 + 31] = ((byte[])frameSpecArray.get(6))[5];
		
		byte_arr[49 + 31] = ((byte[])frameSpecArray.get(7))[0];
		byte_arr[50 + 31] = ((byte[])frameSpecArray.get(7))[1];
		byte_arr[51 + 31] = ((byte[])frameSpecArray.get(7))[2];
		byte_arr[52 + 31] = ((byte[])frameSpecArray.get(7))[3];
		byte_arr[53 + 31] = ((byte[])frameSpecArray.get(7))[4];
		byte_arr[54 + 31] = ((byte[])frameSpecArray.get(7))[5];
		
		byte_arr[55 + 31] = ((byte[])frameSpecArray.get(8))[0];
		byte_arr[56 + 31] = ((byte[])frameSpecArray.get(8))[1];
		byte_arr[57 + 31] = ((byte[])frameSpecArray.get(8))[2];
		byte_arr[58 + 31] = ((byte[])frameSpecArray.get(8))[3];
		byte_arr[59 + 31] = ((byte[])frameSpecArray.get(8))[4];
		byte_arr[60 + 31] = ((byte[])frameSpecArray.get(8))[5];
		
		byte_arr[61 + 31] = ((byte[])frameSpecArray.get(9))[0];
		byte_arr[62 + 31] = ((byte[])frameSpecArray.get(9))[1];
		byte_arr[63 + 31] = ((byte[])frameSpecArray.get(9))[2];
		byte_arr[64 + 31] = ((byte[])frameSpecArray.get(9))[3];
		byte_arr[65 + 31] = ((byte[])frameSpecArray.get(9))[4];
		byte_arr[66 + 31] = ((byte[])frameSpecArray.get(9))[5];
		
		byte_arr[67 + 31] = ((byte[])frameSpecArray.get(10))[0];
		byte_arr[68 + 31] = ((byte[])frameSpecArray.get(10))[1];
		byte_arr[69 + 31] = ((byte[])frameSpecArray.get(10))[2];
		byte_arr[70 + 31] = ((byte[])frameSpecArray.get(10))[3];
		byte_arr[71 + 31] = ((byte[])frameSpecArray.get(10))[4];
		byte_arr[72 + 31] = ((byte[])frameSpecArray.get(10))[5];

		byte_arr[73 + 31] = ((byte[])frameSpecArray.get(11))[0];
		byte_arr[74 + 31] = ((byte[])frameSpecArray.get(11))[1];
		byte_arr[75 + 31] = ((byte[])frameSpecArray.get(11))[2];
		byte_arr[76 + 31] = ((byte[])frameSpecArray.get(11))[3];
		byte_arr[77 + 31] = ((byte[])frameSpecArray.get(11))[4];
		byte_arr[78 + 31] = ((byte[])frameSpecArray.get(11))[5];
		
		byte_arr[79 + 31] = ((byte[])frameSpecArray.get(12))[0];
		byte_arr[80 + 31] = ((byte[])frameSpecArray.get(12))[1];
		byte_arr[81 + 31] = ((byte[])frameSpecArray.get(12))[2];
		byte_arr[82 + 31] = ((byte[])frameSpecArray.get(12))[3];
		byte_arr[83 + 31] = ((byte[])frameSpecArray.get(12))[4];
		byte_arr[84 + 31] = ((byte[])frameSpecArray.get(12))[5];

		byte_arr[85 + 31] = ((byte[])frameSpecArray.get(13))[0];
		byte_arr[86 + 31] = ((byte[])frameSpecArray.get(13))[1];
		byte_arr[87 + 31] = ((byte[])frameSpecArray.get(13))[2];
		byte_arr[88 + 31] = ((byte[])frameSpecArray.get(13))[3];
		byte_arr[89 + 31] = ((byte[])frameSpecArray.get(13))[4];
		byte_arr[90 + 31] = ((byte[])frameSpecArray.get(13))[5];
		
		byte_arr[91 + 31] = ((byte[])frameSpecArray.get(14))[0];
		byte_arr[92 + 31] = ((byte[])frameSpecArray.get(14))[1];
		byte_arr[93 + 31] = ((byte[])frameSpecArray.get(14))[2];
		byte_arr[94 + 31] = ((byte[])frameSpecArray.get(14))[3];
		byte_arr[95 + 31] = ((byte[])frameSpecArray.get(14))[4];
		byte_arr[96 + 31] = ((byte[])frameSpecArray.get(14))[5];

		this.zCalibBeans.setVerifyCount(1);

		if (this.zCalibBeans.getVerifyCount() == 1) {
			this.zCalibBeans.setVerifyCount(999);
			try {
				Thread.sleep(500);
				// After the block write to 0x1000C100, 0x00 goes to 0x0819, the register
				// calibrateNormal set to 0x01, followed by a 20 ms pause.
				ArrayList pendingArray = sendCommand(4, 0x1000C100, (short) fixed_bytes, byte_arr, null);

				boolean isSuccess = (boolean) pendingArray.get(0);
				if (isSuccess) {
				} else {
					return -2;
				}
				Thread.sleep(500);				
			} catch (InterruptedException e) {
				e.printStackTrace();
				return -2;
			}
			
			int _ret = this.sendCommand((short) 0x0819, (short) (1 << 0), new byte[] { (byte) 0x00 });
			if (_ret != 0x0000) {
				return -2;
			}

			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
			
			return 0x0000;
		}
		return -2;
	}

	/**
	 * Appends to the same queue as queueValue and always returns 0.
	 */
	private int addValue(int value) {
		this.values.add(value);
		return 0x0000;
	}

	/**
	 * Sends the step's raw-min X pair through sendPoints. Returns 0 on success and -2 when the
	 * last result is non-zero or the reply reports failure.
	 */
	protected final int sendStep(int step) {
		int lastResult = getLastResult();
		if (lastResult == 0x0000) {
			int[] indexL_Array = getRange(step);
			ArrayList pendingArray = sendPoints(indexL_Array);
			boolean isSuccess = (boolean) pendingArray.get(0);
			if (isSuccess) {
				
			} else {
				return -2;
			}
		}else{
			return -2;
		}
		return 0x0000;
	}

	/**
	 * Finds the min and max over [startIx, endIx) and takes the spread as a percentage of the max.
	 * For values 80 and 100 the spread is 20%, which passes; for 79 and 100 it is 21%, which
	 * returns -7. A list shorter than startIx also returns -7.
	 */
	private int checkVariance(ArrayList target, int startIx, int endIx) {
		if(target.size() < startIx) return -7;
		
		int minValue = (int) target.get(startIx);
		int maxValue = (int) target.get(startIx);
		for(int i=startIx+1;i<endIx;i++) {
			if(minValue > (int) target.get(i)) {
				minValue = (int) target.get(i);
			}
			if(maxValue < (int) target.get(i)) {
				maxValue = (int) target.get(i);
			}
		}
		float varPer = Math.abs(((maxValue - minValue) * 100.0f)/maxValue);
		if (varPer > 20.0f) {
			return -7;
		}
		return 0x0000;
	}

	/**
	 * For init states 0, 3, 4 and 5 it reads one count word plus (hi - lo + 1 + 10) sample words
	 * from 0x1004 and drops zero samples. With an X range [5, 24] it requests 31 words, or 62
	 * bytes, and expects a count of 24 + 10 = 34.
	 */
	protected final int finishCalPoint(int step) {
		float resultValue = -7.0f;
		int readCount = 0;
		ArrayList readRandomArr = new ArrayList();

		if(this.zCalibBeans.getInitState() == 0 || this.zCalibBeans.getInitState() == 3 || this.zCalibBeans.getInitState() == 4 || this.zCalibBeans.getInitState() == 5) {
			int[] window = getRange(step);
			int avg_length = (window[1] - window[0] + 1) + 10;
			int read_lenth = avg_length + 1;
			
			ArrayList dumpArray = readGathering(0x1004, (short) (read_lenth << 1));
			boolean isSuccess = (boolean) dumpArray.get(0);
			if (isSuccess) {
				byte[] readArray = (byte[]) dumpArray.get(1);
				int byte_index = 0;
				for (int i = 0; i < read_lenth; i++) {

					// Word 0 is the device's count; every later word is a little-endian sample.
					if (i == 0) {
						readCount = readArray[byte_index + 1] & 255;
						readCount = (readCount << 8) | (readArray[byte_index] & 255);
					} else {
						int readMinPRS = readArray[byte_index + 1] & 255;
						readMinPRS = (readMinPRS << 8) | (readArray[byte_index] & 255);

						if (readMinPRS != 0) {
							readRandomArr.add(readMinPRS);
						}
					}
					byte_index += 2;
				}
			}

			// The count is compared with hi + 10, not with avg_length. A failed read leaves the
			// count at 0, so this check rejects it with a timeout message.
			if (readCount != window[1]+10) {
				setFailMessage(PanelSpec.buildTimeoutMessage(step+1, 0));
				return -2;
			}

			this.zCalibBeans.setCalRow(step, readRandomArr);
			
			int[] checkRange = getCalRange(step);
			// Requiring more than hi + 2 kept samples guarantees averageValues has enough entries,
			// so its -999 result cannot occur on this path.
			if(readRandomArr.size() <= checkRange[1]+2) {
				setFailMessage(PanelSpec.buildTimeoutMessage(step+1, 0));
				return -4;
			}
			
			resultValue = averageValues(step, readRandomArr, 0);

			// Only init state 3 can produce -7 here, through the variance check in averageValues.
			if(resultValue == -7.0f) {
				return -7;
			}

			this.zCalibBeans.setCalValue(step, (int)resultValue);
		}else if(this.zCalibBeans.getInitState() == 2) {
			this.zCalibBeans.setCalRow(step, values);
			resultValue = averageValues(step, values, 0);
			if(resultValue == -999.0f) {
				setFailMessage(PanelSpec.buildTimeoutMessage(step+1, 0));
				return -4;
			}
			this.zCalibBeans.setCalValue(step, (int)resultValue);
		}
		this.values.clear();
		readRandomArr.clear();
		return 0x0000;
	}

	/**
	 * Same as sendStep, but sends the step's raw-min Y pair instead.
	 */
	protected final int verifyPoint(int step) {
		int lastResult = getLastResult();
		if (lastResult == 0x0000) {
			int[] indexL_Array = getRawRange(step);
			ArrayList pendingArray = sendPoints(indexL_Array);
			boolean isSuccess = (boolean) pendingArray.get(0);
			if (isSuccess) {
				
			} else {
				return -2;
			}
		}else{
			return -2;
		}
		return 0x0000;
	}

	/**
	 * Queues a value for the init state 2 path of finishCalPoint and finishVerifyPoint.
	 */
	protected final int queueValue(int value) {
		this.values.add(value);
		return 0x0000;
	}

	/**
	 * Performs the same read and count checks as finishCalPoint, but stores the samples as the verify
	 * row, averages the verify window and saves the result as the step's cal limit. It then scores
	 * that limit against a target, and failures use timeout flag 1 instead of 0.
	 */
	protected final int finishVerifyPoint(int step) {
		int readCount = 0;
		ArrayList readRandomArr = new ArrayList();

		if(this.zCalibBeans.getInitState() == 0 || this.zCalibBeans.getInitState() == 3 || this.zCalibBeans.getInitState() == 4 || this.zCalibBeans.getInitState() == 5) {
			int[] window = getRange(step);
			int avg_length = (window[1] - window[0] + 1) + 10;
			int read_lenth = avg_length + 1;
			
			ArrayList dumpArray = readGathering(0x1004, (short) (read_lenth << 1));
			boolean isSuccess = (boolean) dumpArray.get(0);
			if (isSuccess) {
				byte[] readArray = (byte[]) dumpArray.get(1);
				
				int byte_index = 0;
				for (int i = 0; i < read_lenth; i++) {

					if (i == 0) {
						readCount = readArray[byte_index + 1] & 255;
						readCount = (readCount << 8) | (readArray[byte_index] & 255);
					} else {
						int readMinPRS = readArray[byte_index + 1] & 255;
						readMinPRS = (readMinPRS << 8) | (readArray[byte_index] & 255);

						if (readMinPRS != 0) {
							readRandomArr.add(readMinPRS);
						}
					}
					byte_index += 2;
				}
			}

			if (readCount != window[1]+10) {
				setFailMessage(PanelSpec.buildTimeoutMessage(step+1, 1));
				return -2;
			}

			this.zCalibBeans.setVerifyRow(step, readRandomArr);
			
			int[] checkRange = getVerifyRange(step);
			if(readRandomArr.size() <= checkRange[1]+2) {
				setFailMessage(PanelSpec.buildTimeoutMessage(step+1, 1));
				return -4;
			}
			
			float bitResult = averageValues(step, readRandomArr, 1);
			this.zCalibBeans.setCalLimit(step, (int)bitResult);
			
			// compare the averaged value with the value expected for the Z target
			float tPrs;
			// Integer arithmetic, truncated before conversion to float: z = 3000 gives 4000, and z
			// = 30000 gives 23400 + 14418 = 37818.
			if(this.zCalibBeans.getZTarget() < 26214) {
				tPrs = ( 4 * this.zCalibBeans.getZTarget()) / 3;
			}else {
				tPrs = (int)( (78 * this.zCalibBeans.getZTarget()) / 100 ) + 14418;
			}
			
			// For a cal limit of 4200 against a target of 4000 the deviation is 5%. With a spec
			// range of 3 that gives 1001 with type 0 (above target), reported with flag 1 and
			// value 4200/65535 formatted as "0.06".
			float percentage = ((float)(this.zCalibBeans.getCalLimit(step)-tPrs)/tPrs)*100.0f;
			int resultCode = 1000;
			if(Math.abs(percentage) > this.zCalibBeans.getSpecRange()) {
				resultCode = 1001;
				int type = -1;
				if(this.zCalibBeans.getCalLimit(step) > tPrs) {
					type = 0;
				}else if(this.zCalibBeans.getCalLimit(step) < tPrs) {
					type = 1;
				}
				this.zCalibBeans.setSpecNGValue(((float)this.zCalibBeans.getCalLimit(step)/65535.0f));
				this.zCalibBeans.setResultCode(type);

				double value_out = this.zCalibBeans.getCalLimit(step)/65535.0f;
				String formattedNumber = String.format("%.2f", value_out);
				if(type == 0) {
					setFailMessage(PanelSpec.buildPrsErrorMessage(step+1, 1, formattedNumber));
				}else if(type == 1) {
					setFailMessage(PanelSpec.buildPrsErrorMessage(step+1, 0, formattedNumber));
				}
			}

			this.zCalibBeans.setVerifyValue(step, percentage);
			this.zCalibBeans.setVerifyResult(step, resultCode);
		}else if(this.zCalibBeans.getInitState() == 2) {
			this.zCalibBeans.setVerifyRow(step, values);
			float bitResult = averageValues(step, values, 1);
			if(bitResult == -999.0f) {
				setFailMessage(PanelSpec.buildTimeoutMessage(step+1, 1));
				return -4;
			}
			this.zCalibBeans.setCalLimit(step, (int)bitResult);
			
			// For state 2 the target is entry 4 of delay row 0. A failure here sets only the
			// verify result and sends no message.
			float tPrs = this.specs.getSampleDelays()[0][4];
			
			float percentage = ((float)(this.zCalibBeans.getCalLimit(step)-tPrs)/tPrs)*100.0f;
			int resultCode = 1000;
			if(Math.abs(percentage) > this.zCalibBeans.getSpecRange()) {
				resultCode = 1001;
			}
			this.zCalibBeans.setVerifyValue(step, percentage);
			this.zCalibBeans.setVerifyResult(step, resultCode);
		}

		this.values.clear();
		return 0x0000;
	}

	/**
	 * Repeats the state 2 scoring of finishVerifyPoint for a cal limit already stored, without
	 * rereading samples.
	 */
	private void computeVerifyError(int verify_idx) {
		float tPrs = this.specs.getSampleDelays()[0][4];


		float percentage = ((float)(this.zCalibBeans.getCalLimit(verify_idx)-tPrs)/tPrs)*100.0f;
		int resultCode = 1000;
		if(Math.abs(percentage) > this.zCalibBeans.getSpecRange()) {
			resultCode = 1001;
		}

		this.zCalibBeans.setVerifyValue(verify_idx, percentage);
		this.zCalibBeans.setVerifyResult(verify_idx, resultCode);
	}
	
	/**
	 * Repeats the z-target scoring of finishVerifyPoint for a stored cal limit, including the NG
	 * value, the result code and the message.
	 */
	private void computeCalError(int cal_idx) {
		float tPrs;
		if(this.zCalibBeans.getZTarget() < 26214) {
			tPrs = ( 4 * this.zCalibBeans.getZTarget()) / 3;
		}else {
			tPrs = (int)( (78 * this.zCalibBeans.getZTarget()) / 100 ) + 14418;
		}
		
		float percentage = ((float)(this.zCalibBeans.getCalLimit(cal_idx)-tPrs)/tPrs)*100.0f;
		int resultCode = 1000;
		if(Math.abs(percentage) > this.zCalibBeans.getSpecRange()) {
			resultCode = 1001;
			int type = -1;
			if(this.zCalibBeans.getCalLimit(cal_idx) > tPrs) {
				type = 0;
			}else if(this.zCalibBeans.getCalLimit(cal_idx) < tPrs) {
				type = 1;
			}
			this.zCalibBeans.setSpecNGValue(((float)this.zCalibBeans.getCalLimit(cal_idx)/65535.0f));
			this.zCalibBeans.setResultCode(type);

			double value_out = this.zCalibBeans.getCalLimit(cal_idx)/65535.0f;
			String formattedNumber = String.format("%.2f", value_out);
			if(type == 0) {
				setFailMessage(PanelSpec.buildPrsErrorMessage(cal_idx+1, 1, formattedNumber));
			}else if(type == 1) {
				setFailMessage(PanelSpec.buildPrsErrorMessage(cal_idx+1, 0, formattedNumber));
			}
		}

		this.zCalibBeans.setVerifyValue(cal_idx, percentage);
		this.zCalibBeans.setVerifyResult(cal_idx, resultCode);
	}
	
	private static int getNormal() {
		return 0;
	}

	/**
	 * These helpers each return a {low, high} pair taken from columns 0 and 1 of one spec table
	 * for the given step.
	 */
	private int[] getRange(int step) {
		int[] range = new int[] { this.specs.getRawMinXAt(step, 0), this.specs.getRawMinXAt(step, 1) };
		return range;
	}

	protected final int[] getRawRange(int step) {
		int[] range = new int[] { this.specs.getRawMinYAt(step, 0), this.specs.getRawMinYAt(step, 1) };
		return range;
	}
	
	protected final int[] getCalRange(int step) {
		int[] range = new int[] { this.specs.getThresholdLow(step, 0), this.specs.getThresholdLow(step, 1) };
		return range;
	}

	private int[] getVerifyRange(int step) {
		int[] range = new int[] { this.specs.getThresholdHigh(step, 0), this.specs.getThresholdHigh(step, 1) };
		return range;
	}

	private int[] getTargetRange(int step) {
		int[] range = new int[] { this.specs.getDeltaLow(step, 0), this.specs.getDeltaLow(step, 1) };
		return range;
	}

	private int[] getFrameRange(int step) {
		int[] range = new int[] { this.specs.getDeltaHigh(step, 0), this.specs.getDeltaHigh(step, 1) };
		return range;
	}

	/**
	 * Averages the indices from rangeX up to but excluding rangeY, so a window [2, 6] averages
	 * entries 2 to 5. Mode 0 uses the cal window and any other mode the verify window. It returns
	 * -7 when the state 3 variance check fails and -999 when the list has no more than rangeY
	 * entries. An empty window (rangeX >= rangeY) divides 0 by 0 and yields NaN.
	 */
	private float averageValues(int step, ArrayList readRandomArr, int mode) {
		float value = 0.0f;
		int count = 0;

		int rangeX = 0;
		int rangeY = 0;

		if(mode == 0) {
			rangeX = this.getCalRange(step)[0];
			rangeY = this.getCalRange(step)[1];
		}else {
			rangeX = this.getVerifyRange(step)[0];
			rangeY = this.getVerifyRange(step)[1];
		}
		
		if(this.zCalibBeans.getInitState() == 3 && mode == 0) {
			int resultCode = checkVariance(readRandomArr, rangeX, rangeY);
			if(resultCode != 0) return -7.0f;
		}
		
		if(readRandomArr.size() > rangeY) {
			for (int i = rangeX; i < rangeY; i++) {
				float valueF = (float)(int)readRandomArr.get(i);
				value+=valueF;
				count++;
			}

			float resultValue = (float)value / (float)(count);
			return resultValue;
		}else {
			return -999.0f;
		}
	}

	/**
	 * calibrateNormal uses this to refuse to start unless the bean's step is 2.
	 */
	protected final boolean isStage(int step) {
		int currentStep = this.zCalibBeans.getStep();
		if (currentStep != step) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the first message stored by setFailMessage.
	 */
	protected final String getFirstFailMessage() {
		return this.zCalibBeans.getFailMessage();
	}

	protected static boolean isConnected() {
		return true;
	}

	/**
	 * Prints each cal limit below the verify index as a fraction of 65535 to two places, each
	 * followed by ", ", so 32768 becomes "0.50, ". String.format uses the default locale, so the
	 * decimal separator can differ.
	 */
	protected final String formatValues() {
		String out = "";
		for(int i=0;i<(int)this.zCalibBeans.getVerifyIndex();i++) {
			float value = ((float)this.zCalibBeans.getCalLimit(i)/65535.0f);
			double value_d = (double)value;
			String formattedNumber = String.format("%.2f", value_d);
			out += formattedNumber+", ";
		}
		return out;
	}

	/**
	 * Each call stores the message unless the bean is already locked, then locks it, so only the
	 * first failure text is kept.
	 */
	private void setFailMessage(String message) {
		this.zCalibBeans.setFailMessage(message);
		this.zCalibBeans.lock(true);
	}

	/**
	 * Writes 0x00 to 0x0819, ignoring the result, and then closes the device; isMag is not read.
	 */
	protected final void stopDevice(boolean isMag) {
		sendCommand((short) 0x819, (short) (1 << 0), new byte[] {0x00});
		closeDevice();
	}
}
