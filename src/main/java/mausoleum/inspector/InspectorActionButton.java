/*
 * Creates buttons for named inspector actions and runs the action when a button is clicked.
 * createButton looks the command up in IAManager, labels the button from the action's text key and
 * registers the button as its own listener. It can also store the button in a map and add it to a
 * container. On a click, the button finds its enclosing InspectorPanel and passes that panel's
 * selected objects, their common group and their touchable state to IAManager.perform.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.actions.InspectorAction;

public class InspectorActionButton extends MGButton implements ActionListener
{
    private static final long serialVersionUID = 4233281469772532862L;

    public static InspectorActionButton createButton(String actionCommand, HashMap targetHashMap, Container container)
    {
        InspectorActionButton button = null;

        InspectorAction   action;
        action = IAManager.getAction(actionCommand);
        // An unknown command returns null, and nothing is registered or added.
        if (action != null)
        {
            button = new InspectorActionButton(Babel.get(action.getBabel()));
            button.setActionCommand(actionCommand);
            button.addActionListener(button);
            if (targetHashMap != null)
                targetHashMap.put(actionCommand, button);
            if (container != null)
                container.add(button);
            if (action.getTooltipBabel() != null)
                button.setToolTipText(Babel.get(action.getTooltipBabel()));
        }
        return button;
    }

    public InspectorActionButton(String text)
    {
        super(text);
        setFont(FontManager.getFont("SSB12"));
    }

    public void actionPerformed(ActionEvent arg0)
    {
        InspectorPanel ip = (InspectorPanel)WindowUtils.getParent(this, InspectorPanel.class);
        // Without an enclosing InspectorPanel the click does nothing.
        if (ip != null)
            IAManager.perform(getActionCommand(), ip.ivSelObjects, IDObject.commonGroup(ip.ivSelObjects), IDObject.touchable(ip.ivSelObjects));
    }
}
