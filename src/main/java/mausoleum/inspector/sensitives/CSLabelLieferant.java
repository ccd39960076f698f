package mausoleum.inspector.sensitives;

import javax.swing.JLabel;

/**
 * Ein ChangeSensitive, das sein eigenes Label zur Darstellung in der SensitiveTable liefert.
 */
public interface CSLabelLieferant
{
    /**
     * Liefert das Label, das anstelle des Standard-Wertlabels gezeigt wird (null = Standard).
     */
    JLabel getExtraLabel();
}
