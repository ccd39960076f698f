/*
 * Static helpers around the Swing UIManager. main installs the system look and feel and registers
 * a button UI class name for it, logs if that fails, and in every case dumps all current UI
 * defaults into a tab-separated text file through showDefaults. setDefaultProperties puts the
 * application's colours, fonts, translated option-pane button texts, tree icons and tab highlight
 * colours into the UIManager defaults. Swing reads these defaults when a component installs its
 * UI, so they need to be set before the affected components are created.
 */
package mausoleum.gui;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;

import java.awt.Color;
import java.awt.Insets;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.ui.UIDef;

public abstract class GuiPropertiesMausoleum
{
  /**
   * Class passed to Log.error, looked up lazily on first use and then cached.
   */
  static Class loggerClass;

  public static void main(String[] args)
  {
    String lafClassName = UIManager.getSystemLookAndFeelClassName();

    if(lafClassName != null)
    {
      lafClassName = lafClassName.trim();
      if(lafClassName.length() != 0)
      {
        try
        {
          UIManager.setLookAndFeel(lafClassName);
          // Only reached if setLookAndFeel did not throw; otherwise control jumps to the catch
          // block.
          UIManager.put("ButtonUI","de.mellerel.cp.client.ui.HEButtonUI");
        }
        catch(Exception e)
        {
          String s = new StringBuffer("Could not set UI: ").append(lafClassName).toString();

          Class c = loggerClass;
          // On a first failure the class is resolved by name; a ClassNotFoundException is rethrown
          // as NoClassDefFoundError.
          if(c == null)
          {
            try
            {c = Class.forName("mausoleum.gui.GuiPropertiesMausoleum");}
            catch(ClassNotFoundException ex)
            {throw new NoClassDefFoundError(ex.getMessage());}
            loggerClass = c;
          }

          Log.error(s, e,c);
        }
      }
    }

    // Runs whether the look and feel was set, failed, or the name was blank.
    showDefaults();
  }

  public static void showDefaults()
  {
    System.out.println("UIManager Default Properties");
    UIDefaults df1 = UIManager.getDefaults();

    // The key order follows the defaults table's enumeration and is not sorted.
    Enumeration dfkeys = df1.keys();
    Object key;
    StringBuffer msb = new StringBuffer();
    msb.append("KEY\tVALUE\n");

    while(dfkeys.hasMoreElements())
    {
      key = dfkeys.nextElement();
      // One key and value per line; a null value is appended as the text null.
      msb.append(key).append("\t").append(df1.get(key)).append("\n");
    }

    // A relative file name, so the file lands in the current working directory and overwrites any
    // earlier dump.
    FileManager.saveStringToFile("uidefs.txt",msb.toString());
  }

  public static void setDefaultProperties()
  {
    // ColorUIResource marks the colour as a UI default, so colours set directly on a component
    // take precedence over it.
    UIManager.put("Button.foreground",
                   new ColorUIResource(UIDef.MAIN_BUTTON_FORE_COLOR));
    UIManager.put("Button.background",
                   new ColorUIResource(UIDef.MAIN_BUTTON_BACK_COLOR));

    // Button texts come from the Babel lookup and are padded with two spaces on each side to widen
    // the buttons.
    UIManager.put("OptionPane.okButtonText",
                          new StringBuffer("  ").append(Babel.get("OK"))
                                               .append("  ").toString());
    UIManager.put("OptionPane.yesButtonText",
                          new StringBuffer("  ").append(Babel.get("YES"))
                                               .append("  ").toString());
    UIManager.put("OptionPane.noButtonText",
                          new StringBuffer("  ").append(Babel.get("NO"))
                                               .append("  ").toString());
    UIManager.put("OptionPane.cancelButtonText",
                          new StringBuffer("  ").append(Babel.get("CANCEL"))
                                               .append("  ").toString());
    UIManager.put("ComboBox.selectionBackground",new ColorUIResource(UIDef.SELECTED_BACKGROUND));
    UIManager.put("ComboBox.selectionForeground",new ColorUIResource(Color.black));
    UIManager.put("ComboBox.font",FontManager.getFont("SSB11"));

    UIManager.put("List.selectionBackground",new ColorUIResource(UIDef.SELECTED_BACKGROUND));
    UIManager.put("List.selectionForeground",new ColorUIResource(Color.black));
    UIManager.put("List.font",FontManager.getFont("SSB11"));

    UIManager.put("ComboBox.disabledForeground",new ColorUIResource(Color.black));
    UIManager.put("TextField.inactiveForeground",new ColorUIResource(Color.black));
    UIManager.put("TextArea.selectionBackground",new ColorUIResource(UIDef.SELECTED_BACKGROUND));
    UIManager.put("TextArea.selectionForeground",new ColorUIResource(Color.black));
    UIManager.put("ComboBox.editorBorder", new EmptyBorder(new Insets(0,0,0,0))); // Kante weg

    UIManager.put("ToolTip.background",new ColorUIResource(UIDef.TOOLTIP_BACKGROUND));
    UIManager.put("ToolTip.font",new FontUIResource(FontManager.getFont("SSP11")));
    UIManager.put("ToolTip.foreground",new ColorUIResource(Color.black));

    // Closed and collapsed nodes share the plus image, while expanded nodes use the minus image.
    UIManager.put("Tree.closedIcon",new ImageIcon(ImageProvider.PLUS_IMAGE));
    UIManager.put("Tree.collapsedIcon",new ImageIcon(ImageProvider.PLUS_IMAGE));
    UIManager.put("Tree.expandedIcon",new ImageIcon(ImageProvider.MINUS_IMAGE));

    // Semi-transparent highlight colours with an alpha of 140 out of 255.
    UIManager.put("TabbedPane.selected",new ColorUIResource(new Color(255,215,100,140)));
    UIManager.put("TabbedPane.focus",new ColorUIResource(new Color(255,215,100,140)));
    UIManager.put("TabbedPane.selectHighlight",new ColorUIResource(new Color(255,240,100,140)));
  
    UIManager.put("Label.font",new FontUIResource(FontManager.getFont("SSB11")));
    UIManager.put("CheckBox.font",new FontUIResource(FontManager.getFont("SSB11")));
    UIManager.put("Menu.font",new FontUIResource(FontManager.getFont("SSB11")));
    UIManager.put("MenuItem.font",new FontUIResource(FontManager.getFont("SSB11")));
    UIManager.put("TabbedPane.font",new FontUIResource(FontManager.getFont("SSB11")));
    UIManager.put("Tree.font",new FontUIResource(FontManager.getFont("SSB11")));
  }
}
