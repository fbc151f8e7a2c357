/*
 * Writes a nested reply map to the private directory and reads it back, then checks that missing
 * files yield null from both readers.
 */
package com.raltelio.ck3bao.tv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.raltelio.ck3bao.tv.CloudTestRunner;

@RunWith(CloudTestRunner.class)
public class FileOperateTest {

	@Test
	public void replyMapSurvivesWriteAndRead() {
		HashMap<String, Object> level = new HashMap<String, Object>();
		level.put("Color", "#58dd83");
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(level);
		// BigDecimal equality also compares scale, so "12.75" must come back with scale 2, not
		// only the same value.
		list.add(new BigDecimal("12.75"));
		HashMap<String, Object> reply = new HashMap<String, Object>();
		reply.put("type", "PLACELIST");
		reply.put("waitSecondsForNext", 60);
		reply.put("placeList", list);
		reply.put("tem", level);

		FileOperate.writeObjectToFile(reply, "last_data.txt");

		// HashMap and ArrayList equality compares contents, so this passes only if the nested map,
		// the list, the Integer and the BigDecimal all come back intact.
		assertEquals(reply, FileOperate.readObjectFromFile("last_data.txt"));
		assertNull(FileOperate.readObjectFromFile("no_such_file"));
		assertNull(FileOperate.getStringFromPrivateDir("no_such_file"));
	}
}
