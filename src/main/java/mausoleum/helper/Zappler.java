/*
 * Runs an endless load loop against the server. The constructor takes the first user group and its
 * current mice, then starts a background thread. Each pass picks 10 distinct random mice and
 * builds one newline-separated batch with a MADDANTAG line per mouse, each prefixed by its service
 * room tag. It sends the batch through InspectorCommandSender and times the call. If undo is on,
 * it sends two object requests after a 50 ms pause.
 */
package mausoleum.helper;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.RequestManager;

import java.util.HashSet;
import java.util.Random;
import java.util.Vector;

import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;

public class Zappler {

	private String ivGroup;
	private Vector ivMice;
	private boolean ivMitUndo;

	
	public Zappler(boolean mitUNDO){

		ivGroup = UserManager.getFirstGroup();
		ivMice = MouseManager.getActualObjects(ivGroup);
		ivMitUndo = mitUNDO;

		Thread t =
			new Thread(new Runnable() {
			public void run() {

				String encodedName = Base64Manager.encodeBase64("Hutzli");
				Random rand = new Random(System.currentTimeMillis());
				HashSet poshs = new HashSet();
				int z = 0;
				long sum = 0;
				StringBuilder msb = new StringBuilder();
				// There is no exit condition, so the thread runs until the process ends or an
				// exception escapes.
				while (true){
						msb.setLength(0);
						poshs.clear();
						// 10 verschiedene Mäuse zufällig auswählen
						while (poshs.size() < 10){
							// The group needs at least 10 mice, because the loop stops only after
							// 10 distinct indices; with no mice, nextInt throws.
							Integer index = new Integer(rand.nextInt(ivMice.size()));
							if (!poshs.contains(index)){
								poshs.add(index);
								int pos = index.intValue();
								if (msb.length() != 0){
									msb.append("\n");
								}
								Mouse mouse = (Mouse)ivMice.elementAt(pos);
								msb.append(CommandManagerExecutive.getServiceRoomTag(mouse, ""));

								// Mice that already have a MOS_ANTAG value get an empty trailing
								// argument; all others get the encoded name.
								if (mouse.get("MOS_ANTAG") != null){
									msb.append("MADDANTAG " + mouse.getID() + " ");
								}else{
									msb.append("MADDANTAG " + mouse.getID() + " " + encodedName);
								}
								
								
							}
						}
						long nowi = System.currentTimeMillis();
						InspectorCommandSender.executeCommand(msb.toString(), ivGroup);
						long nowb = System.currentTimeMillis();
						sum += (nowb-nowi);
						z++;
						// Prints the mean of the last 10 timings using integer division, so a 1234
						// ms total prints 123.
						if (z >= 10){
							System.out.println("Schnitt " + (sum/10) + " [ms]");
							sum = 0;
							z = 0;
						}

				
						try {
							Thread.sleep(50);
						}catch(Exception e){
						}

						// UNDO-REDO genau jetzt
						if (ivMitUndo){
							ObjectRequest oreq = new ObjectRequest((byte) 21, null, null, null);
							RequestManager.sendObjectRequestAndGetAnswer(oreq);
							oreq = new ObjectRequest((byte) 22, null, null, null);
							RequestManager.sendObjectRequestAndGetAnswer(oreq);
						}

				}

			}
		});
		
		t.start();
	}

}
