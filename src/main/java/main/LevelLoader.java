/*
 * Prepares a level in two parts. loadLevel reads the level's map file and clears the engine's
 * progress and timer along with the script runner's cursor and step. loadScripts joins a fixed
 * 308-entry built-in table, the level's Script1 data and its Script2 data into Engine.scriptData,
 * then sizes and starts ScriptRunner for it.
 */
package main;

public final class LevelLoader {

	/**
	 * Starts at 28 and grows each time loadScripts reads a Script1 file; nothing here lowers it,
	 * so repeated calls keep adding.
	 */
	public static int maxSlot = 28;
	
	// 按关卡号加载地图数据文件（/m_date/p<n>.DAT）
	public static void loadLevel(int level) {
		// The path comes from the level number, so level 3 loads /m_date/p3.DAT. The counters are
		// cleared after the map is read, and reset runs last.
		unnamed.MapLoader.load("/m_date/p" + level + ".DAT");
		Engine.levelProgress = 0;
		Engine.levelTimer = 0;
		ScriptRunner.cursor = 0;
		ScriptRunner.step = 0;
		ScriptRunner.reset();
	}

	// 按关卡号加载脚本数据（内置表 + /Script1 + /Script2）。
	public static void loadScripts(int level) {
		// Entries not set below stay 0. The table length of 308 is the offset where Script1 data
		// begins in the combined array.
		short[] builtInScript = new short[308];
		builtInScript[2] = 36;
		builtInScript[7] = 67;
		builtInScript[8] = 179;
		builtInScript[10] = 100;
		builtInScript[11] = 1;
		builtInScript[13] = 36;
		builtInScript[18] = 96;
		builtInScript[19] = 179;
		builtInScript[21] = 100;
		builtInScript[22] = 2;
		builtInScript[24] = 36;
		builtInScript[29] = 67;
		builtInScript[30] = 210;
		builtInScript[32] = 100;
		builtInScript[33] = 3;
		builtInScript[35] = 36;
		builtInScript[40] = 96;
		builtInScript[41] = 210;
		builtInScript[43] = 100;
		builtInScript[44] = 4;
		builtInScript[46] = 36;
		builtInScript[51] = 67;
		builtInScript[52] = 241;
		builtInScript[54] = 100;
		builtInScript[57] = 36;
		builtInScript[62] = 96;
		builtInScript[63] = 241;
		builtInScript[65] = 100;
		builtInScript[68] = 36;
		builtInScript[73] = 67;
		builtInScript[74] = 272;
		builtInScript[76] = 100;
		builtInScript[79] = 36;
		builtInScript[84] = 96;
		builtInScript[85] = 272;
		builtInScript[87] = 100;
		builtInScript[88] = 12;
		builtInScript[90] = 4;
		builtInScript[95] = 458;
		builtInScript[96] = 320;
		builtInScript[98] = 100;
		builtInScript[99] = 13;
		builtInScript[101] = 4;
		builtInScript[106] = 458;
		builtInScript[107] = 320;
		builtInScript[109] = 100;
		builtInScript[110] = 14;
		builtInScript[112] = 4;
		builtInScript[117] = 458;
		builtInScript[118] = 320;
		builtInScript[120] = 100;
		builtInScript[121] = 15;
		builtInScript[123] = 4;
		builtInScript[128] = 458;
		builtInScript[129] = 320;
		builtInScript[131] = 100;
		builtInScript[132] = 16;
		builtInScript[134] = 4;
		builtInScript[139] = 458;
		builtInScript[140] = 320;
		builtInScript[142] = 100;
		builtInScript[143] = 17;
		builtInScript[145] = 4;
		builtInScript[150] = 458;
		builtInScript[151] = 320;
		builtInScript[153] = 100;
		builtInScript[154] = 18;
		builtInScript[156] = 4;
		builtInScript[161] = 458;
		builtInScript[162] = 320;
		builtInScript[164] = 100;
		builtInScript[167] = 4;
		builtInScript[172] = 458;
		builtInScript[173] = 320;
		builtInScript[175] = 100;
		builtInScript[178] = 4;
		builtInScript[183] = 458;
		builtInScript[184] = 320;
		builtInScript[186] = 100;
		builtInScript[189] = 4;
		builtInScript[194] = 458;
		builtInScript[195] = 320;
		builtInScript[197] = 100;
		builtInScript[198] = 20;
		builtInScript[200] = 4;
		builtInScript[208] = 100;
		builtInScript[209] = 21;
		builtInScript[211] = 4;
		builtInScript[219] = 100;
		builtInScript[222] = 4;
		builtInScript[230] = 100;
		builtInScript[233] = 4;
		builtInScript[241] = 100;
		builtInScript[244] = 4;
		builtInScript[252] = 100;
		builtInScript[255] = 4;
		builtInScript[263] = 100;
		builtInScript[266] = 4;
		builtInScript[274] = 100;
		builtInScript[277] = 4;
		builtInScript[285] = 100;
		builtInScript[288] = 4;
		builtInScript[296] = 100;
		builtInScript[299] = 4;
		builtInScript[307] = 100;

		short[] scriptAreaA = unnamed.ShortArrayReader.read("/Script1/m_script" + level + ".bin");
		short[] scriptAreaB = unnamed.ShortArrayReader.read("/Script2/script" + level + ".bin");
		// A null read counts as an empty area, so a level missing one or both files still gets the
		// built-in table.
		int areaALen = scriptAreaA != null ? scriptAreaA.length : 0;
		int areaBLen = scriptAreaB != null ? scriptAreaB.length : 0;
		// Integer division drops a partial record. With a record size of 11, 110 shorts add 10 - 1
		// = 9 slots, and 115 shorts add the same.
		if (scriptAreaA != null)
			maxSlot += areaALen / Engine.scriptRecordSize - 1;
		// Layout: built-in table at 0, Script1 at 308, and Script2 at 308 plus the Script1 length.
		Engine.scriptData = new short[builtInScript.length + areaALen + areaBLen];
		System.arraycopy(builtInScript, 0, Engine.scriptData, 0, builtInScript.length);
		if (areaALen > 0)
			System.arraycopy(scriptAreaA, 0, Engine.scriptData, builtInScript.length, areaALen);
		if (areaBLen > 0)
			System.arraycopy(scriptAreaB, 0, Engine.scriptData, builtInScript.length + areaALen, areaBLen);
		// allocate gets the combined length before init runs.
		ScriptRunner.allocate(Engine.scriptData.length);
		ScriptRunner.init();
	}
}
