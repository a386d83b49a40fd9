package es.lannefen.canigo.services.web.taglib.tree.util;

import es.lannefen.canigo.services.web.taglib.config.Action;
import es.lannefen.canigo.services.web.taglib.config.util.ConfigUtils;
import es.lannefen.canigo.services.web.taglib.tree.config.Node;
import es.lannefen.canigo.services.web.taglib.tree.config.Title;
import es.lannefen.canigo.services.web.taglib.tree.config.Tree;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.PageContext;

/**
 * Utility class for treeviews
 *
 */
public class TreeUtils {
	/**
	 * Processes nodes and node actions of a tree by evaluating parameter/test attributes and
	 * assigning their equivalent values.
	 *
	 * @param tree Tree tree
	 * @param pageContext Page context
	 */
	public static void processAttributes(Tree tree, PageContext pageContext) {
		// Title actions are resolved first, then each node and its actions. A tree without a title
		// still has its nodes processed.
		Title title = tree.getTitle();
		if (title != null) {
			Iterator it = title.getActions().iterator();
			while(it.hasNext()) {
				Action action = (Action) it.next();
				ConfigUtils.processDynamicItem(action, pageContext);
			}
		}
		Map nodes = tree.getNodes();
		Iterator it = nodes.keySet().iterator();
		while(it.hasNext()) {
			Node node = (Node) nodes.get(it.next());
			// The node is itself a dynamic item, so its own target and tests are resolved as well
			// as its actions.
			ConfigUtils.processDynamicItem(node, pageContext);
			Iterator actionIt = node.getActions().iterator();
			while(actionIt.hasNext()) {
				Action action = (Action) actionIt.next();
				ConfigUtils.processDynamicItem(action, pageContext);
			}
		}
	}
}
