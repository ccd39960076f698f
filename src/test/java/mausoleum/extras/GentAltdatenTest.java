/*
 * Writes a group workbook through the private writeGroupExcel by reflection and reads its users
 * sheet back, to check that the passwords are not built from the user names.
 */
package mausoleum.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GentAltdatenTest
{
  @Rule
  public TemporaryFolder ivTemp = new TemporaryFolder();

  /** The users sheet of a group: the passwords cannot be told from the names. */
  @Test
  public void userPasswordsAreNotDerivedFromTheSurname() throws Exception
  {
    // The two users share the surname "Ab Cd", which the sheet shows as "abcd" in column 1, so a
    // password derived from it would match for both users.
    HashMap users = new HashMap();
    users.put("7", new GentAltdaten.GAUser("7\tAnna\tAb Cd\tg"));
    users.put("8", new GentAltdaten.GAUser("8\tBert\tAb Cd\tg"));
    HashMap byType = new HashMap();
    byType.put(new Integer(6), users);
    HashMap byGroup = new HashMap();
    byGroup.put("g", byType);
    // The method is private and static, so it is opened by reflection and invoked with a null
    // target.
    Method write = GentAltdaten.class.getDeclaredMethod("writeGroupExcel", new Class[] {String.class, String.class, HashMap.class});
    write.setAccessible(true);
    write.invoke(null, new Object[] {ivTemp.getRoot().getAbsolutePath(), "g", byGroup});

    Workbook wb = Workbook.getWorkbook(new File(ivTemp.getRoot(), "g.xls"));
    Sheet sheet = wb.getSheet("users");
    assertEquals("PASSWORD", sheet.getCell(2, 0).getContents());
    String pw1 = sheet.getCell(2, 1).getContents();
    String pw2 = sheet.getCell(2, 2).getContents();
    assertEquals("abcd", sheet.getCell(1, 1).getContents());
    wb.close();
    // Each password needs at least six characters, must not contain the name, and must differ
    // between the two users.
    assertTrue(pw1, pw1.length() >= 6 && !pw1.contains("abcd"));
    assertFalse(pw1.equals(pw2));
  }
}
