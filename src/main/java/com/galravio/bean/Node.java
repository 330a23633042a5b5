package com.galravio.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the vehicle tree: the root, a group (car ID "myGroup") or a car. The level counts
 * from the root, which is level 0. A node starts expanded, so a new tree shows every row.
 */
public class Node {

	private Node parent = null; // 父节点
	private List<Node> children = new ArrayList<Node>(); // 子节点
	private String carPlate; // 显示的文字: 车牌或分组名
	private String carID; // 车辆ID, 分组为"myGroup"
	private String groupID; // 分组ID
	private int icon = -1; // -1代表无图标
	private boolean isChecked = false; // 是否勾选
	private boolean isExpanded = true; // 是否展开
	private boolean isItem = false; // 是否为当前选中的车辆

	public Node(String carPlate, String carID) {
		this.carPlate = carPlate;
		this.carID = carID;
	}

	public String getCarPlate() {
		return carPlate;
	}

	public String getCarID() {
		return carID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public void addNode(Node node) {
		children.add(node);
	}

	public List<Node> getChildren() {
		return children;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public boolean isItem() {
		return isItem;
	}

	public void setItem(boolean isItem) {
		this.isItem = isItem;
	}

	/**
	 * 0 for the root, one more for each step down.
	 */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * A node without children, so also a group that holds nothing.
	 */
	public boolean isLeaf() {
		return children.size() == 0;
	}

	/**
	 * True when the parent or any node above it is collapsed, so this row is hidden.
	 */
	public boolean isParentCollapsed() {
		if (parent == null) {
			return false;
		}
		return !parent.isExpanded() || parent.isParentCollapsed();
	}

	/**
	 * 直接挂在本节点下的车辆数
	 */
	public int getNums() {
		int num = 0;
		for (Node n : children) {
			if (n.isLeaf() && !"myGroup".equals(n.getCarID())) {
				num++;
			}
		}
		return num;
	}
}
