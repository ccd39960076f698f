/*
 * Starts the client part only when one of two key files exists in the working directory and
 * ClientPart.checkSetting succeeds for MCLK.h and MCLK.p plus one; otherwise it shows an error
 * dialog and exits with status 0.
 */
package de.mellerel.webstart;

import de.mellerel.netobjects.java.MCLK;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * A Starter.
 */

public class
Starter    {

    public static void
    main(final String[] args)    {
        if ((new File("mausoleum.key")).exists() || (new File("fisholeum.key")).exists())    {
            String host = MCLK.h;
            int port = MCLK.p+1;
            if (!ClientPart.checkSetting(host,port))    {
                JOptionPane.showMessageDialog(null,"No connection to Server!","ALERT",
                                                          JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
            ClientPart.startClientPart(host,port);
        }
        else    {
            JOptionPane.showMessageDialog(null,"Keyfile for Mausoleum is missing!","ALERT",
                                                      JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }
}
