package mausoleum.inspector;

import java.awt.Color;

import javax.swing.JLabel;

import mausoleum.gui.SimpleListHook;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.inspector.actions.usergroup.BasicObjectMerker;

class InspectorPanelUserGroup$2 implements SimpleListHook
{
	/**
	 * Modifiziere Label um grüne Punkte bei Objekten anzuzeigen, die Dokumente haben
	 */
	final InspectorPanelUserGroup.ServicableGroupObjectsPanel panel;

	InspectorPanelUserGroup$2( InspectorPanelUserGroup.ServicableGroupObjectsPanel panel) {
		this.panel = panel;
	}

	/**
	 * @see mausoleum.gui.SimpleListHook#modify(java.lang.Object, javax.swing.JLabel)
	 */
	@Override
	public void modify( Object value, JLabel label)
	{
		if (value != null && value instanceof BasicObjectMerker)
		{
			BasicObjectMerker bom = (BasicObjectMerker) value;
			if (bom.ivDocumentInfo==null || bom.ivDocumentInfo.length()==0)
			{
				label.setIcon( ImageProvider.CLEAR_BULLET_ICON);
			}
			else
			{
				label.setIcon( ImageProvider.getBulletIcon( Color.green));
			}
			label.setHorizontalTextPosition( JLabel.RIGHT);
			label.setIconTextGap( 4);

			if( bom.ivServiceID!=-1)
			{
				// Objekte mit Service-ID normal, sonst fett
				label.setFont( FontManager.getFont( "SSP11"));
			}
			else
			{
				label.setFont( FontManager.getFont( "SSB11"));
			}
		}
	}
}
