/*
 * Lets the user pick an image file and add a text, then turns both into a ResultObjectImage. The
 * button runs actionPerformed, which loads the file, shrinks it to at most 1024 pixels per side
 * and derives a thumbnail whose longer side is 70 pixels. It keeps the path, both images and both
 * sizes in fields and shows the thumbnail. getResult encodes the big image as JPEG, grabs the
 * thumbnail pixels and Base64-encodes the trimmed text; it returns null when no thumbnail exists
 * or a step fails, and isResultOK rejects exactly that null. adaptToExperiment clears the path,
 * images and text, so each new experiment starts without a picture.
 */
package mausoleum.requester.result;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import mausoleum.alert.Alert;
import mausoleum.experiment.Experiment;
import mausoleum.gui.ImageComponent;
import mausoleum.gui.MGButton;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.FileHelper;
import mausoleum.helper.ImageCreator;
import mausoleum.helper.ImageHelper;
import mausoleum.inspector.Inspector;
import mausoleum.result.ResultObjectImage;
import mausoleum.ui.UIDef;

/**
 * Fotoaufgabe
 */
public class EnterResultPanelImage extends EnterResultPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;
    /** Der Button, mit dem man das Bild wählen kann */
    private MGButton ivButton = MGButton.getInspectorActionButton(Babel.get("DEFINEIMAGE"),"DEFINE");
    
    /** Wo wird das Image dargestellt? */
    private ImageComponent ivImageComponent = new ImageComponent();

    /** Der Text, der zum Bild gehört */
    private JTextArea ivTextArea = new JTextArea();

    /** ScrollPane um den Text */
    private JScrollPane ivScrollPane = new JScrollPane(ivTextArea);

    /** Pfad auf die Datei */
    private String ivFilename = null;
    
    /** Das große Image */
    private Image ivImageBig = null;

    /** Das kleine Image */
    private Image ivImageTiny = null;

    /** Das ist die Originalgröße des Bildes */
    private Dimension ivOrigDim = null;

    /** Das ist die Thumbnailgröße */
    private Dimension ivTinyDim = null;

    /***********************************************************************************************
     * KONSTRUKTOR
     */ 
    public EnterResultPanelImage()
    {

        super();
        
        setLayout(new SimpleLayoutManager()
        {
        
            public void layoutContainer(Container parent)
            {
                Dimension d = parent.getSize();
                // Breite des Buttons
                int icw = 70 + UIDef.INNER_RAND;
                // The left column is at least 70 + INNER_RAND wide, the same as the height kept
                // for the thumbnail. It widens to the button's preferred width when that is
                // larger, so the button label is not cut off.
                if (ivButton.getPreferredSize().width > icw)
                {
                    icw = ivButton.getPreferredSize().width;
                }
                // Höhe der ImageComponent
                int ich = 70 + UIDef.INNER_RAND;
                // Verbleibende Höhe
                int bheight = d.height - 3 * UIDef.INNER_RAND - ich;
                // The button starts below the image component plus one margin and takes the rest
                // of the height. With INNER_RAND 5 and a panel 200 high, ich = 75, bpos = 85 and
                // bheight = 200 - 15 - 75 = 110. The scroll pane fills the width to the right of
                // the column and the full height inside the margins.
                int bpos = (2 * UIDef.INNER_RAND) + ich;
                
                ivImageComponent.setBounds(UIDef.INNER_RAND, UIDef.INNER_RAND, icw, ich);
                ivButton.setBounds(UIDef.INNER_RAND, bpos, icw, bheight);
                ivScrollPane.setBounds(2 * UIDef.INNER_RAND + icw,
                    UIDef.INNER_RAND,
                    d.width - 3 * UIDef.INNER_RAND - icw,
                    d.height - 2 * UIDef.INNER_RAND);
            }
        });
        
        
        add(ivButton);
        add(ivImageComponent);
        add(ivScrollPane);
        
        // Long comments wrap at word boundaries inside the scroll pane instead of running off to
        // the right.
        ivTextArea.setLineWrap(true);
        ivTextArea.setWrapStyleWord(true);
        ivTextArea.setMargin(new Insets(2,2,2,2));
        
        // The panel handles the button's click itself, in actionPerformed.
        ivButton.addActionListener(this);
    }

    /***********************************************************************************************
     * Die Dinger komplett auf neues Experiment vorbereiten
     * @param expi Das Experiment, auf das sich das Tool beziehen soll
     */
    protected void adaptToExperiment(Experiment expi)
    {
        // Zurücksetzen auf Anfang
        ivImageComponent.setImage(null);
        // ivOrigDim and ivTinyDim keep their old values, but this does no harm: getResult returns
        // null until a new load sets ivImageTiny again.
        ivFilename = null;
        ivImageBig = null;
        ivImageTiny = null;
        ivTextArea.setText("");
    }

    /***********************************************************************************************
     * Ergebnis abfragen
     */
    protected Object getResult()
    {
        // ivImageTiny is set only by a successful load in actionPerformed. A null here means no
        // picture was chosen since the last reset, or the last load gave no image.
        if (ivImageTiny == null)
        {
            return null;
        }
        ResultObjectImage erg = new ResultObjectImage();
        erg.ivOrigFilename = ivFilename;
        erg.ivOrigDim = ivOrigDim;
        erg.ivThumbDim = ivTinyDim;
        
        erg.ivComment = ivTextArea.getText().trim();
        
        // The comment is stored Base64-encoded, not as plain text.
        erg.ivComment = Base64Manager.encodeBase64(erg.ivComment);
        
        
        // ImageData vorbereiten
        try
        {
        
            // The big image is drawn into a new RGB buffer so the encoder gets a BufferedImage.
            // ivOrigDim already holds the size after any reduction, so the buffer matches the
            // scaled image.
            BufferedImage tImage = new BufferedImage(ivOrigDim.width, ivOrigDim.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics2D = tImage.createGraphics();
            graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics2D.drawImage(ivImageBig, 0, 0, null);
        
            
        	//        Codec 
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
            JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(tImage);
            // Quality is 0.8 on the codec's 0 to 1 scale; false means baseline quantization tables
            // are not forced.
            param.setQuality(0.8f, false);
            encoder.setJPEGEncodeParam(param);
            encoder.encode(tImage);
            out.flush();
            out.close();
            erg.ivOrigData = out.toByteArray();
        }
        catch (Exception e)
        {
            // Any failure while drawing or encoding gives a null result, which isResultOK then
            // rejects.
            return null;
        }
        // ThumbData vorbereiten
        erg.ivThumbData = new int[ivTinyDim.width * ivTinyDim.height];
        // Copies the thumbnail into an int array in row order, one pixel per entry, with the row
        // stride equal to the thumbnail width. A 70x52 thumbnail fills 3640 entries.
        PixelGrabber pg = new PixelGrabber(ivImageTiny, 0, 0, ivTinyDim.width, ivTinyDim.height, erg.ivThumbData, 0, ivTinyDim.width);
        try
        {
            pg.grabPixels();
        }
        catch (InterruptedException e)
        {
            Alert.showAlert(Babel.get("ALERT_FILE_DISAPPEARED"), true);
            return null;
        }
        // An aborted grab leaves the array incomplete. The user is alerted and no result is
        // returned, the same as for an interrupted wait above.
        if ((pg.getStatus() & ImageObserver.ABORT) != 0)
        {
            Alert.showAlert(Babel.get("ALERT_FILE_DISAPPEARED"), true);
            return null;
        }
        return erg;
    }

    /***********************************************************************************************
     * Wenn das Ergebnis genommen werden soll, muß es getestet werden
     * @param result Das Ergebnis
     */
    protected boolean isResultOK(Object result)
    {
        // Only null is rejected, which covers every failure path of getResult; the content itself
        // is not checked.
        if (result != null)
        {
            return true;
        }
        return false;
    }

    /***********************************************************************************************
     * Bild laden
     */
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Dateiname holen
            String filename = FileHelper.getImagePath(Inspector.getInspector());
            // A null path, when no file was chosen, leaves every field as it was, so the previous
            // image stays in effect.
            if (filename != null)
            {   
                ivFilename = filename;

                ivImageBig = ImageCreator.loadImage(ivFilename);
                if (ivImageBig != null)
                {
                    
                    int bigWidth  = ivImageBig.getWidth(null);                    
                    int bigHeight = ivImageBig.getHeight(null);
                    // An image over 1024 pixels on either side is reduced by one factor for both
                    // axes, the smaller of the two ratios, so the longer side becomes 1024 and the
                    // aspect ratio is kept. For 2048x1536, faktorX = 0.5 and faktorY ≈ 0.667, so
                    // faktor = 0.5 and the new size is 1024x768.
                    if( bigWidth > 1024 || bigHeight > 1024 ){
                    	Alert.showAlert(Babel.get("ALERT_IMAGE_TOO_BIG"), true);
                    	double faktorX = ( 1024.0 / (bigWidth) );
                    	double faktorY = ( 1024.0 / (bigHeight) );
                    	double faktor = ( faktorX < faktorY ? faktorX : faktorY );
                    	bigWidth = (int) ( faktor * bigWidth );
                    	bigHeight = (int) (faktor *  bigHeight );
                    	
                        byte[] buffv = ImageHelper.getJPEGFromSimpleImage(ivImageBig, 1.0f, 0);

                        FileManager.saveBytesToFile("vorher.jpg", buffv);
                    	// getScaledInstance produces its pixels lazily, and getWidth(null) returns
                    	// -1 until the size is known. The loop below therefore polls every 100 ms
                    	// before the image is encoded or used further.
                    	ivImageBig = ivImageBig.getScaledInstance(bigWidth, bigHeight, Image.SCALE_SMOOTH);
                		// jetzt erst sicherstellen, dass das Bild wirklich da ist
                		while( ivImageBig.getWidth(null) <= 0 )
                		{
                			Thread.sleep(100);
                		}

                    	
                        buffv = ImageHelper.getJPEGFromSimpleImage(ivImageBig, 1.0f, 0);

                        FileManager.saveBytesToFile("nachher.jpg", buffv);
                    }  
                    // ivOrigDim is the size after any reduction, which is the size getResult
                    // encodes.
                    ivOrigDim = new Dimension( bigWidth , bigHeight );

                    // The thumbnail factor is the larger of the two sizes divided by 70, so the
                    // longer side ends at 70 and small images are enlarged. For 1024x768, fx ≈
                    // 14.63 and fy ≈ 10.97, giving 70x52 after truncation; a 35x35 image gives
                    // faktor 0.5 and a 70x70 thumbnail.
                    double fx = ( (double)  bigWidth ) / 70.0;
                    double fy = ( (double)  bigHeight ) / 70.0;
                    double faktor = ( fx > fy ? fx : fy );
                                                         
                    int wWidth = (int) ( ((double) bigWidth) / faktor );
                    int wHeight = (int) ( ((double) bigHeight) / faktor);
                    ivTinyDim = new Dimension(wWidth, wHeight);
                    
                    // wieder zurückskalieren
                    
                    ivImageTiny = ImageCreator.getScaledInstance(ivImageBig, wWidth , wHeight, Image.SCALE_SMOOTH);
                    ivImageComponent.setImage(ivImageTiny);
                    
                 }
                else
                {
                    // Loading gave no image, so the thumbnail is cleared and getResult will return
                    // null. Note that ivFilename already holds the new path and ivImageBig is
                    // null.
                    ivImageComponent.setImage(null);
                    ivImageTiny = null;
                }
            }
        }
        catch (Exception ex)
        {
        	// Any exception, including an interrupted wait, is only logged here. Fields assigned
        	// before the failure keep their new values.
        	Log.error("Problem while loading image",ex,this);
        }
    }
}
