/*
 * Holds one node of a document outline tree: an id, an icon key, child nodes and the properties to
 * translate, with dispose tearing the whole subtree down recursively. Its getters hand out copies
 * of the arrays but share the elements.
 */
package com.sap.translation.core.file.internal;

import com.sap.translation.core.doc.ITMgrPropertyInfo;

import java.util.Arrays;

public class Entity {
	private String id;
	private String iconKey;

	private Entity[] children;
	private ITMgrPropertyInfo textPropertyInfo;
	private ITMgrPropertyInfo[] localizedProperties;

	public Entity(String id, String iconKey, Entity[] childEntities,
			ITMgrPropertyInfo textProperty, ITMgrPropertyInfo[] localizedProperties) {
		this.id = id;
		this.iconKey = iconKey;
		children = childEntities;
		this.textPropertyInfo = textProperty;
		this.localizedProperties = localizedProperties;
	}
	
	public String getEntityId() {
		return id;
	}
	
	/**
	 * Returns a clone, so callers cannot reorder this node's children; null means the node is a
	 * leaf.
	 */
	public Object[] getChilden() {		
		return children == null ? null : children.clone();
	}
		
	public String getIconKey() {
		return iconKey;
	}

	public ITMgrPropertyInfo getTextPropertyInfo() {
		return textPropertyInfo;
	}
	
	public ITMgrPropertyInfo[] getLocalizedProperties() {
		return localizedProperties == null ? null : localizedProperties.clone();
	}

	/**
	 * Disposes children depth-first before dropping them, so every element of the child array must
	 * be non-null; the id is kept.
	 */
	public void dispose() {
		if (children != null) {
			int size = children.length;
			for (int i = 0; i < size; ++i) {
				children[i].dispose();
			}
			children = null;
		}
		
		if (this.localizedProperties != null) {
			Arrays.fill(localizedProperties, null);
			localizedProperties = null;
		} 
		textPropertyInfo = null;

		iconKey = null;
	}
}
