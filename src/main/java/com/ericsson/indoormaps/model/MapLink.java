package com.ericsson.indoormaps.model;

/**
 * Class that provides a description of the connection between two Nodes that
 * belong to two different maps.
 * 
 * The class holds the source node together with the target map and target node.
 */
public class MapLink {

	private int sourceNode;
	private int targetNode;
	private int targetMap;

	/**
	 * Constructor that creates a new MapLink with the nodes provided as
	 * informative class members.
	 * 
	 * @param sourceNode
	 *            Id of the Node (on this map)
	 * @param targetMap
	 *            Id of the target map
	 * @param targetNode
	 *            Id of the Node (on the target map)
	 */
	public MapLink(int sourceNode, int targetMap, int targetNode) {
		// The argument order is source, target map, target node, which differs from the field
		// order.
		this.sourceNode = sourceNode;
		this.targetNode = targetNode;
		this.targetMap = targetMap;
	}
	
	/**
	 * All three ids are -1 until set.
	 */
	public MapLink() {
		this.sourceNode = -1;
		this.targetNode = -1;
		this.targetMap = -1;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// The ids are mutable and feed the hash; change them only while the link is not held in a
		// hash collection.
		result = prime * result + sourceNode;
		result = prime * result + getTargetMap();
		result = prime * result + targetNode;
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// instanceof instead of getClass lets a subclass instance equal a MapLink. Because equals
		// and hashCode are final, the comparison stays symmetric.
		if (!(obj instanceof MapLink)) {
			return false;
		}
		MapLink other = (MapLink) obj;
		if (sourceNode != other.sourceNode) {
			return false;
		}
		if (getTargetMap() != other.getTargetMap()) {
			return false;
		}
		if (targetNode != other.targetNode) {
			return false;
		}
		return true;
	}

	/**
	 * Method to retrieve the source node (on this map)
	 * 
	 * @return id of the source node
	 */
	public int getSourceNode() {
		return this.sourceNode;
	}

	/**
	 * Method to retrieve the target node (on the target map)
	 * 
	 * @return id of the target node
	 */
	public int getTargetNode() {
		return this.targetNode;
	}

	/**
	 * Update the source node.
	 * 
	 * @param id
	 *            of the source node
	 */
	public void setSourceNode(int id) {
		this.sourceNode = id;
	}

	/**
	 * Update the target node.
	 * 
	 * @param id
	 *            of the target node
	 */
	public void setTargetNode(int id) {
		this.targetNode = id;
	}

	/**
	 * Update the target map.
	 * 
	 * @param id
	 *            of the target map
	 */
	public void setTargetMap(int id) {
		this.targetMap = id;
	}
	
	/**
	 * Method to retrieve the target map
	 * 
	 * @return id of the target map
	 */
	public int getTargetMap() {
		return this.targetMap;
	}
}
