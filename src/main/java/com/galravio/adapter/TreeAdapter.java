/*
 * Backs a list view with a vehicle tree flattened in pre-order: allsCache keeps every node, while
 * alls holds the rows that filterNode or setExpandLevel leave visible, and getView binds them with
 * indentation, expand icons, check boxes and a search filter on application.searchCar. Checking a
 * row cascades to its descendants, rebuilds application.allPlate from the checked leaves and
 * reports the count through pagerSelect. A thread started in the constructor posts to handler
 * every 3 s while application.isUpDate is true, recoloring car icons from application.onLineCar.
 * The info entry of a car's popup runs a socket exchange: showRalInfo shows a wait dialog and
 * opens SocketTCP, socketResult logs in, requests details and passes the JSON reply to paresJson,
 * which formats it and shows it in a four-column dialog, with a 30 s timer guarding the wait.
 */
package com.galravio.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.menu.HistoryActivity;
import com.activity.menu.zh.BNDemoMainActivity;
import com.galravio.application.TSApplication;
import com.galravio.bean.Node;
import com.galravio.data.DataKey;
import com.galravio.interfas.PagerSelect;
import com.galravio.interfas.SocketResult;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.ClickFilter;
import com.galravio.vm.jiuyun.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TreeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater lif; // 解析xml文件
	private TSApplication application;

	/**
	 * Every node from addNode in pre-order, parents before children; filtering never removes from
	 * it, so it is the source whenever alls is rebuilt.
	 */
	private List<Node> allsCache = new ArrayList<>(); // bean对象
	/**
	 * Rows the list shows, indexed by list position; rebuilt from allsCache by filterNode and
	 * setExpandLevel.
	 */
	private List<Node> alls = new ArrayList<>(); // bean对象

	private TreeAdapter treeAdapter = this;

	private int expandedIcon = -1; // -1代表无图标
	private int collapsedIcon = -1; // -1代表无图标

	/**
	 * Accumulator for getNums and getCarNums; they add to it and never reset it.
	 */
	private int num = 0; // 用来记录一个节点中含有汽车的数量

	private int positionTemp = 0;

	/**
	 * Reassigned on each getView call to the holder of the row being bound.
	 */
	private ViewHolder holder = null;

	private SocketTCP socketTCP = null;// socket对象

	private AlertDialog dialogState = null;// 弹框实时信息界面
	private ProgressDialog dialog = null; // 弹框等待对话框

	private PagerSelect pagerSelect = null;// 回调用作选择更新

	/**
	 * List position of the car row whose item flag is set, or -1 when none; a second click on the
	 * same row clears it.
	 */
	private int currentPosition = -1; // 被点击的当前位置

	private String vehID = "";
	/**
	 * Looked up in showRalInfo and sent by socketResult when the server answers "1".
	 */
	private String vehicleID;

	public TreeAdapter(Context context, Node root, TSApplication application,
			PagerSelect pagerSelect) {

		// Order matters: isUpDate is set true before upDate starts the refresh thread, whose loop
		// tests it. An exception from any step is swallowed, leaving the later steps undone.
		try {

			this.context = context;
			lif = LayoutInflater.from(context);
			this.application = application;
			this.pagerSelect = pagerSelect;

			application.isUpDate = true;
			addNode(root);
			notifyDataSetChanged();
			upDate();

		} catch (Exception e) {

		}

	}

	/**
	 * Each node goes into both lists before its children, so a parent's row always comes before
	 * its descendants. A null node is still added to both lists; only the descent into its
	 * children is skipped.
	 */
	private void addNode(Node node) {
		alls.add(node);
		allsCache.add(node);

		if (!(node == null) && !node.isLeaf()) {
			final int num = node.getChildren().size();
			for (int i = 0; i < num; i++) {
				addNode(node.getChildren().get(i));
			}
		}

	}

	/**
	 * 获取节点下所有子节点的车辆数
	 * 
	 * @param node
	 * @return num 车辆的数量
	 */
	private int getCarNums(Node node) {
		// Adds to the field num rather than a local, so the result includes whatever num held
		// before the call; zeroing num first gives a per-node count.
		num += node.getNums();
		if (node.isLeaf()) {
			for (Node nd : node.getChildren()) {
				getCarNums(nd);
			}
		}
		return num;
	}

	/**
	 * 获取节点下所有子节点的车辆数
	 * 
	 * @param node
	 * @return num 车辆的数量
	 */
	private int getNums(Node node) {
		// Descends into the children of non-leaf nodes, so the result is the subtree's counts plus
		// num's prior value. Example: with num at 0, a group with count 2 holding leaves with 3
		// and 4 returns 9.
		num += node.getNums();
		if (!node.isLeaf()) {
			for (Node nd : node.getChildren()) {
				getNums(nd);
			}
		}
		return num;
	}

	/**
	 * Depth-first, so checking a group checks every node under it, at any depth.
	 */
	private void checkNode(Node node, boolean isChecked) {
		node.setChecked(isChecked);
		for (int i = 0; i < node.getChildren().size(); i++) {
			checkNode(node.getChildren().get(i), isChecked);
		}
	}

	// 获取选中的节点
	private List<Node> getSeletedNodes() {
		// Scans allsCache, not alls, so checked nodes under collapsed parents are included too, in
		// pre-order. The result is also stored in the field nodes.
		nodes = new ArrayList<Node>();
		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			if (n.isChecked()) {
				nodes.add(n);
			}
		}

		// Redraws the check boxes after a cascade from checkNode.
		this.notifyDataSetChanged();
		return nodes;
	}

	// 获取选中的子节点
	private List<Node> getSeletedNodesChilder() {
		// Same scan as getSeletedNodes restricted to leaves, without notifying the list.
		nodes = new ArrayList<Node>();
		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			if (n.isChecked() && n.isLeaf()) {
				nodes.add(n);
			}
		}

		return nodes;
	}

	private List<Node> nodes = null;
	private JSONObject jsonObject = null;
	private StringBuffer buffer = null;

	/**
	 * A node whose parent is collapsed is left out of alls; the root and every other node are
	 * kept. Hidden nodes get their icon recomputed here, while visible ones are left to the
	 * periodic handler.
	 */
	private void filterNode() {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			if (n.isParentCollapsed() && !n.isRoot()) {

				// Rows with icon_head keep it; every other hidden node resets to the gray car,
				// which stays unless onLineCar maps its car ID to a non-empty value.
				if (n.getIcon() != R.drawable.icon_head) {
					n.setIcon(R.drawable.ic_gray_car);
					String carID = application.onLineCar.get(n.getCarID());
					// 在线车辆根据状态设置图标
					if (carID != null && carID.length() > 0) {
						// The status stored under that value + "slpeck" picks the icon: "0" gives
						// ic_car_parking, "1" gives ic_car, anything else gives ic_car_warn.
						if (application.onLineCar.get(carID + "slpeck")
								.equals("0")) {
							n.setIcon(R.drawable.ic_car_parking);

						} else if (application.onLineCar.get(carID + "slpeck")
								.equals("1")) {
							n.setIcon(R.drawable.ic_car);
						} else {
							n.setIcon(R.drawable.ic_car_warn);
						}
					}
				}
			} else {
				alls.add(n);
			}
		}
		this.notifyDataSetChanged();

	}

	/**
	 * Either id may be -1, in which case getView leaves the indicator image as it was.
	 */
	public void setExpandedCollapsedIcon(int id_expanded, int id_collapsed) {
		this.expandedIcon = id_expanded;
		this.collapsedIcon = id_collapsed;
	}

	/**
	 * Posted through handlerRefresh to the thread that created the adapter, where the list reads
	 * alls, and notifies the list at once. Nodes above the level are expanded, nodes at the level are collapsed,
	 * and deeper nodes are dropped. For example, with level 1, level-0 rows are expanded, level-1
	 * rows are collapsed and level-2 rows are hidden.
	 */
	public void setExpandLevel(final int level) {
		handlerRefresh.post(new Runnable() {

			@Override
			public void run() {
				try {
					// Only alls is rebuilt; allsCache keeps every node, so filterNode can bring
					// the dropped rows back later.
					alls.clear();
					for (int i = 0; i < allsCache.size(); i++) {
						Node n = allsCache.get(i);

						if (n.getLevel() <= level) {
							if (n.getLevel() < level) {
								n.setExpanded(true);
							} else {
								n.setExpanded(false);
							}
							alls.add(n);
						}
					}
					notifyDataSetChanged();
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Returns true for a leaf without changing it, so the caller treats it as a car row. A
	 * non-leaf toggles its expanded flag and alls is rebuilt through filterNode. A null node
	 * returns false.
	 */
	private boolean ExpandOrCollapse(int position) {
		Node n = alls.get(position);
		boolean iscar = false;
		if (n != null) {
			if (n.isLeaf()) {
				iscar = true;
			} else {
				n.setExpanded(!n.isExpanded());
				filterNode();
				notifyDataSetChanged();
			}
		}
		return iscar;
	}

	/**
	 * 第一项不可点击
	 */
	public boolean isEnabled(int position) {
		// After addNode and filterNode, position 0 holds the root, since the root comes first in
		// allsCache and filterNode always keeps it.
		if (position == 0) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}

	public int getCount() {
		return alls.size();
	}

	public Object getItem(int position) {
		return alls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private String plate;

	public View getView(final int position, View view, ViewGroup parent) {
		final Node n;
		if (view == null) {
			// 装载布局 item

			view = lif.inflate(R.layout.vehicle_item_list, null);
			// 实例化
			holder = new ViewHolder();

			// This listener is set only when the row is inflated. It reads the node from the check
			// box tag, which is reset on every bind, so a recycled row acts on its current node.
			holder.chbSelect = (CheckBox) view
					.findViewById(R.id.item_vehicle_list_checkbox);
			// linearLayout and layout_other both look up R.id.layout_other, so they are the same
			// view; the last-row check further down sets its final visibility.
			holder.linearLayout = (LinearLayout) view
					.findViewById(R.id.layout_other);
			holder.layout_other = (LinearLayout) view
					.findViewById(R.id.layout_other);

			holder.layout_divider = (LinearLayout) view
					.findViewById(R.id.myDivider);

			holder.chbSelect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectCheakBox(v);
				}

			});
			// ViewHolder对象需要保存这棵树的所有控件引用
			holder.ivIcon = (ImageView) view
					.findViewById(R.id.vehicle_item_img);
			holder.tvText = (TextView) view
					.findViewById(R.id.vehicle_item_text);
			holder.ivExEc = (ImageView) view.findViewById(R.id.ivExEc);

			holder.ivMore = (ImageView) view.findViewById(R.id.iv_more);

			view.setTag(holder);
		}

		else {
			holder = (ViewHolder) view.getTag();
		}
		// Set on every bind because the listener captures position, which changes when a row is
		// recycled. On a car row, the first click sets currentPosition and the item flag, and a
		// second click on the same row clears both; either way performClick toggles the check box,
		// which runs selectCheakBox.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean iscar = ExpandOrCollapse(position);
				positionTemp = position;
				if (iscar) {
					if (currentPosition == position) {
						alls.get(position).setItem(false);
						currentPosition = -1;
						v.findViewById(R.id.item_vehicle_list_checkbox)
								.performClick();

					} else {
						currentPosition = position;
						alls.get(position).setItem(true);
						v.findViewById(R.id.item_vehicle_list_checkbox)
								.performClick();
					}
					notifyDataSetChanged();

				}

			}
		});

		if (position < alls.size()) {
			n = alls.get(position);

			if (!(n == null)) {
				holder.chbSelect.setTag(n);
				holder.chbSelect.setChecked(n.isChecked());
				// -1 means no icon, as with the expand and collapse icons.
				if (n.getIcon() == -1) {
					holder.ivIcon.setVisibility(View.GONE);
				} else {
					holder.ivIcon.setVisibility(View.VISIBLE);
					holder.ivIcon.setImageResource(n.getIcon());
				}

				holder.tvText.setText(n.getCarPlate());

				// The tag is the plate and the car ID joined by ':'; the click handler keeps only
				// the part before the first ':'. Example: "A123:77" gives plate "A123".
				holder.ivMore.setTag(n.getCarPlate() + ":" + n.getCarID());
				holder.ivMore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Stored in the field plate because the popup entries and the detail
						// dialog title read it later.
						plate = view.getTag().toString().split(":")[0];
						popup();
						popupWindow.showAsDropDown(view);
					}

					private void popup() {
						View view = LayoutInflater.from(context).inflate(
								R.layout.dialog_chose, null);
						// A new popup is built on each click. It is focusable and closes on
						// outside touch, with an empty BitmapDrawable as its background.
						popupWindow = new PopupWindow(view,
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT, true);
						popupWindow.setFocusable(true);
						popupWindow.setOutsideTouchable(true);
						popupWindow.setBackgroundDrawable(new BitmapDrawable());

						TextView informationView = (TextView) view
								.findViewById(R.id.textViewVehicle_information); // 车辆信息(实时信息)
						TextView monitoringView = (TextView) view
								.findViewById(R.id.textViewVehicle_monitoring);// 车辆实时监控
						TextView brakingStateView = (TextView) view
								.findViewById(R.id.textViewVehicle_braking_state);// 车辆制动状态(历史实时信息)
						TextView trackingView = (TextView) view
								.findViewById(R.id.textViewVehicle_tracking);// 车辆实时追踪

						informationView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showRalInfo(plate);
							}

						});
						monitoringView.setVisibility(View.GONE);
						monitoringView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
						brakingStateView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Both remaining entries start an activity with the plate in the
								// "plate" extra.
								Intent intent = new Intent(context,
										HistoryActivity.class);
								intent.putExtra("plate", plate);
								context.startActivity(intent);
							}

						});
						trackingView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								Intent intent = new Intent(context,
										BNDemoMainActivity.class);
								intent.putExtra("plate", plate);
								context.startActivity(intent);
							}
						});
					}
				});

				// A leaf normally shows the more button. A leaf whose icon is none of the four car
				// icons shows the expand indicator instead.
				if (n.isLeaf()) {
					holder.ivExEc.setVisibility(View.GONE);
					holder.ivMore.setVisibility(View.VISIBLE);

					if (n.getIcon() == R.drawable.ic_car
							|| n.getIcon() == R.drawable.ic_car_parking
							|| n.getIcon() == R.drawable.ic_gray_car
							|| n.getIcon() == R.drawable.ic_car_warn) {
					} else {
						holder.ivExEc.setVisibility(View.VISIBLE);
						holder.ivMore.setVisibility(View.INVISIBLE);

						if (n.isExpanded()) {
							if (expandedIcon != -1) {
								holder.ivExEc.setImageResource(expandedIcon);
							}
						} else {
							if (collapsedIcon != -1) {
								holder.ivExEc.setImageResource(collapsedIcon);
							}
						}

					}
				} else {
					holder.ivExEc.setVisibility(View.VISIBLE);
					holder.ivMore.setVisibility(View.INVISIBLE);

					if (n.isExpanded()) {
						if (expandedIcon != -1) {
							holder.ivExEc.setImageResource(expandedIcon);
						}
					} else {
						if (collapsedIcon != -1) {
							holder.ivExEc.setImageResource(collapsedIcon);
						}
					}
				}
				// Indents 35 px per level: a level-2 row gets 70 px of left padding.
				view.setPadding(n.getLevel() * 35, 0, 3, 0);

				vehID = alls.get(position).getCarID();

				// The inline layout is hidden unless this is the clicked car row, its item flag is
				// set and its car ID is not myGroup.
				if (position != currentPosition || vehID.equals("myGroup")
						|| !alls.get(position).isItem()) {
					holder.linearLayout.setVisibility(View.GONE);
				}
			} else {
				// A null node shrinks the row to zero size.
				view.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			}

			if (position == alls.size() - 1 && alls.get(position).isLeaf()) {
				holder.layout_other.setVisibility(View.VISIBLE);
			} else {
				holder.layout_other.setVisibility(View.GONE);
			}
			// Case-insensitive substring match in the default locale; an empty searchCar matches
			// every plate.
			Boolean matches = n
					.getCarPlate()
					.toLowerCase(Locale.getDefault())
					.contains(
							application.searchCar.toLowerCase(Locale
									.getDefault()));
			// Position 0, the root, is hidden whatever the search. Each row shown writes its text
			// to TSApplication.lastName, so after a pass it holds the text of the last visible row
			// bound.
			if (("".equals(application.searchCar) || matches) && position != 0) {
				view.setVisibility(View.VISIBLE);
				holder.chbSelect.setVisibility(View.VISIBLE);
				holder.ivIcon.setVisibility(View.VISIBLE);
				holder.tvText.setVisibility(View.VISIBLE);
				TSApplication.lastName = holder.tvText.getText().toString();
				holder.layout_divider.setVisibility(View.VISIBLE);
				if (n.isLeaf() && n.getIcon() == R.drawable.ic_car) {
					holder.ivMore.setVisibility(View.VISIBLE);
				}

				// While searching, group rows are hidden even when their name matches, so only
				// cars remain. A group is recognised as a non-leaf without any of the four car
				// icons.
				if (!"".equals(application.searchCar) && !n.isLeaf()
						&& n.getIcon() != R.drawable.ic_car
						&& n.getIcon() != R.drawable.ic_gray_car
						&& n.getIcon() != R.drawable.ic_car_parking
						&& n.getIcon() != R.drawable.ic_car_warn) {
					holder.chbSelect.setVisibility(View.GONE);
					holder.ivIcon.setVisibility(View.GONE);
					holder.tvText.setVisibility(View.GONE);
					holder.ivExEc.setVisibility(View.GONE);
					holder.ivMore.setVisibility(View.GONE);
					holder.layout_divider.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
				}
			} else {
				// Rows that fail the search, and the root row, are hidden along with each of their
				// child views.
				holder.chbSelect.setVisibility(View.GONE);
				holder.ivIcon.setVisibility(View.GONE);
				holder.tvText.setVisibility(View.GONE);
				holder.ivExEc.setVisibility(View.GONE);
				holder.ivMore.setVisibility(View.GONE);
				holder.layout_divider.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
			}

		}
		return view;
	}

	private void selectCheakBox(View v) {
		// The tag is the row's node, set in getView. The new checked state cascades to the
		// descendants, then application.allPlate is rebuilt and the list redrawn.
		Node n = (Node) v.getTag();
		checkNode(n, ((CheckBox) v).isChecked());

		selectCarData();

		treeAdapter.notifyDataSetChanged();

	}

	private void socketLine() {
		// If the center cannot be read, center stays null and is passed to SocketTCP as null. The
		// timer starts before the socket, so it captures the wait dialog that showRalInfo just
		// created.
		String center = null;

		try {
			center = application.objectUser.getString(DataKey.Json_TCP);
		} catch (Exception e) {

		}

		startTimeRun();
		socketTCP = new SocketTCP(center, socketResult);

	}

	/**
	 * Drives the detail exchange by result code: 0 sends the company login, 32 carries a reply,
	 * and 33 ends the wait with a timeout toast.
	 */
	private SocketResult socketResult = new SocketResult() {

		@Override
		public void result(int result_CMD, byte[] result) {

			if (result_CMD == 0) {

				socketTCP.sendMsg(new MakeBytes(application).loginCenterCompany());

			} else if (result_CMD == 32) {

				try {
					// The reply body is decoded as GBK. A reply of "1" asks for the real-time
					// details of vehicleID. Other text is treated as the JSON detail. An empty
					// reply closes the socket and shows the no-data toast only if the wait dialog
					// was still showing.
					String dx = new String(new MakeBytes(application).getMsg(result), "GBK");

					if (dx.equals("1")) { // 返回"1"时请求车辆实时详情

						socketTCP.sendMsg(new MakeBytes(application)
								.getVehicleDetailRealTime(vehicleID));
					}

					else if (!(dx == null) && dx.length() > 0) {
						paresJson(dx);
					} else {
						socketTCP.close();

						if (disDialog()) {
							Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT)
									.show();
						}

					}

				} catch (UnsupportedEncodingException e) {

				}

			}

			else if (result_CMD == 33) {

				// Dismissing runs the dialog's dismiss listener, which closes the socket.
				dialog.dismiss();

				Toast.makeText(context,
						context.getString(R.string.Network_timeout),
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * A no-argument Handler binds to the Looper of the thread that creates the adapter, so the
	 * timeout check runs there.
	 */
	private Handler timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The timer fires even after a reply. disDialog then returns false, so no timeout
			// toast shows. The timer of an earlier request leaves a newer one alone.
			if (msg.obj != dialog) {
				return;
			}
			socketTCP.close();
			if (disDialog()) {
				Toast.makeText(context,
						context.getString(R.string.Network_timeout),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 解析获取的数据
	 * 
	 * @param dx
	 */
	private void paresJson(String dx) {
		// Builds one text line for each field present in Basic and State, then one alarm line: the
		// label, ':' and each alarm value followed by '、'. Example: alarms "A" and "B" give
		// "label:A、B、", which is trimmed later to "label:A、B".
		buffer = new StringBuffer();
		// 添加换行符
		try {
			jsonObject = new JSONObject(dx);

			JSONObject basic = jsonObject.getJSONObject("Basic");

			// isNull skips both missing keys and JSON null values.
			if (!basic.isNull("1")) {
				buffer.append(basic.getString("1") + "\n");
			}

			if (!basic.isNull("2")) {
				buffer.append(basic.getString("2") + "\n");
			}
			if (!basic.isNull("3")) {
				buffer.append(basic.getString("3") + "\n");
			}
			if (!basic.isNull("4")) {
				buffer.append(basic.getString("4") + "\n");
			}
			if (!basic.isNull("5")) {
				buffer.append(basic.getString("5") + "\n");
			}

			if (!basic.isNull("7")) {
				buffer.append(basic.getString("7") + "\n");
			}

			if (!basic.isNull("10")) {
				String string = basic.getString("10");
				// Square brackets are removed from field 10's text.
				string = string.replace("[", "").replace("]", "");
				buffer.append(string + "\n");
			}

			JSONObject state = jsonObject.getJSONObject("State");

			if (!state.isNull("1")) {
				buffer.append(state.getString("1") + "\n");
			}
			if (!state.isNull("2")) {
				buffer.append(state.getString("2") + "\n");
			}
			if (!state.isNull("20")) {
				buffer.append(state.getString("20") + "\n");
			}
			if (!state.isNull("21")) {
				buffer.append(state.getString("21") + "\n");
			}
			if (!state.isNull("22")) {
				buffer.append(state.getString("22") + "\n");
			}
			if (!state.isNull("23")) {
				buffer.append(state.getString("23") + "\n");
			}
			if (!state.isNull("24")) {
				buffer.append(state.getString("24") + "\n");
			}

			int count = 0;

			JSONObject alarm = jsonObject.getJSONObject("Alarm");

			buffer.append(context.getString(R.string.fault_or_alarm) + ":");

			if (!alarm.isNull("1")) {
				buffer.append(alarm.getString("1") + "、");
				count++;
			}

			if (!alarm.isNull("3")) {
				buffer.append(alarm.getString("3") + "、");
				count++;
			}
			if (!alarm.isNull("7")) {
				buffer.append(alarm.getString("7") + "、");
				count++;
			}
			if (!alarm.isNull("9")) {
				buffer.append(alarm.getString("9") + "、");
				count++;
			}
			if (!alarm.isNull("10")) {
				buffer.append(alarm.getString("10") + "、");
				count++;
			}

			// These keys are tested with has, which accepts a key whose value is JSON null, unlike
			// the isNull checks above.
			if (alarm.has("6")) {
				buffer.append(alarm.getString("6") + "、");
				count++;
			}
			if (alarm.has("34")) {
				buffer.append(alarm.getString("34") + "、");
				count++;
			}

			if (alarm.has("35")) {
				buffer.append(alarm.getString("35") + "、");
				count++;
			}
			if (alarm.has("61")) {
				buffer.append(alarm.getString("61") + "、");
				count++;
			}

			// With no alarm field, the is_null text fills the alarm line. It is followed by '、' so
			// that the trim below removes the same separator.
			if (count == 0) {
				buffer.append(context.getString(R.string.is_null) + "、");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Nothing readable: ends as an empty reply does.
			if (buffer.length() == 0) {
				if (disDialog()) {
					Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}

		// A JSONException thrown after some text was built still reaches here, with the partial
		// text. Every '=' becomes ':'.
		String str = buffer.toString().replaceAll("=", ":");
		// Drops the last character: the trailing '、' of the alarm line, or the '\n' of the last
		// field when parsing stopped early.
		str = str.substring(0, str.length() - 1);

		// Outside Chinese locales the Chinese phrases are translated through repla; in Chinese
		// only "GPS" is replaced by the system_time string.
		if (!"zh".equals(Locale.getDefault().getLanguage().toString())) {
			str = repla(str);
		} else {
			str = str.replace("GPS", context.getString(R.string.system_time));
		}

		// A zeroed timestamp is shown as dashes.
		str = str.replace("0-00-00 00:00:00", "— — —  —：—：— ");

		// Each line becomes one cell of the four-column dialog. An exception while building it is
		// swallowed, and the wait dialog is dismissed either way, which closes the socket through
		// its dismiss listener.
		String[] lines = str.split("\n");
		try {
			showDialogRelInfo(lines);
		} catch (Exception e) {

		}
		disDialog();
	}

	/**
	 * 替换成对应的语言
	 */
	private String repla(String str) {

		// Order matters because later patterns are substrings of earlier phrases: 使用GPS卫星定位 runs
		// after the two longer phrases that contain it, 定位 runs after 定位状态 and 未定位, 制动 runs after
		// 车辆制动状态 and 未制动, and 度 runs last, after 速度 has been replaced. replaceAll reads each
		// phrase as a regular expression; these phrases contain no special characters.
		str = str
				.replaceAll(
						"是否使用GPS卫星定位",
						context.getString(R.string.Whether_to_use_GPS_satellite_positioning))
				.replaceAll(
						"未使用GPS卫星定位",
						context.getString(R.string.No_Using_GPS_satellite_positioning))
				.replaceAll(
						"使用GPS卫星定位",
						context.getString(R.string.Using_GPS_satellite_positioning))
				.replaceAll("未知的载荷状态",
						context.getString(R.string.The_unknown_load_condition))
				.replaceAll("车辆油路状态", context.getString(R.string.Vehicle_oil_status)).replaceAll("车载模块类型",
						context.getString(R.string.Vehicle_module_type))
				.replaceAll("未知模块类型", context.getString(R.string.Unknown_module_type)).replaceAll("车辆载荷状态",

				context.getString(R.string.Vehicle_load_condition))
				.replaceAll("近光灯状态", context.getString(R.string.Dipped_state)).replaceAll("远光灯状态", context.getString(R.string.High_state)).replaceAll("右转向灯状态", context.getString(R.string.Right_state))
				.replaceAll("左转向灯状态", context.getString(R.string.Left_state)).replaceAll("近光灯关", context.getString(R.string.off)).replaceAll("远光灯关", context.getString(R.string.off)).replaceAll("右转向灯关", context.getString(R.string.off))
				.replaceAll("左转向灯关", context.getString(R.string.off)).replaceAll("近光灯开", context.getString(R.string.on)).replaceAll("远光灯开", context.getString(R.string.on)).replaceAll("右转向灯开", context.getString(R.string.on))
				.replaceAll("左转向灯开", context.getString(R.string.on)).replaceAll("车辆制动状态", context.getString(R.string.Vehicle_braking_state)).replaceAll("未制动", context.getString(R.string.no_brak)).replaceAll("GPS时间", context.getString(R.string.GPS_time))
				.replaceAll("车辆状态", context.getString(R.string.vehicle_status)).replaceAll("故障或报警", context.getString(R.string.fault_or_alarm)).replaceAll("行驶信息", context.getString(R.string.travel_information)).replaceAll("ACC状态", context.getString(R.string.ACC_state))
				.replaceAll("ACC关", context.getString(R.string.ACC_off)).replaceAll("ACC开", context.getString(R.string.ACC_on)).replaceAll("定位状态", context.getString(R.string.Positioning_state)).replaceAll("油路正常", context.getString(R.string.Vehicle_oil_oil_normal_state))
				.replaceAll("未定位", context.getString(R.string.Not_locate)).replaceAll("经度", context.getString(R.string.longitude)).replaceAll("纬度", context.getString(R.string.latitude)).replaceAll("速度", context.getString(R.string.speed))
				.replaceAll("公里", context.getString(R.string.km)).replaceAll("小时", context.getString(R.string.hour)).replaceAll("方向", context.getString(R.string.direction)).replaceAll("里程", context.getString(R.string.mileage))
				.replaceAll("行驶", context.getString(R.string.driving)).replaceAll("双模", context.getString(R.string.two_modes)).replaceAll("单北斗", context.getString(R.string.only_dipper)).replaceAll("空车", context.getString(R.string.empty))
				.replaceAll("离线", context.getString(R.string.offline)).replaceAll("定位", context.getString(R.string.positioning))
				.replaceAll("正常", context.getString(R.string.normal)).replaceAll("停车", context.getString(R.string.parking))
				.replaceAll("制动", context.getString(R.string.brak))
				.replaceAll("度", context.getString(R.string.degree));
		return str;
	}

	private void showDialogRelInfo(String[] date) {
		// The window content is set after show(), once the dialog has set up its window. The title
		// gets the current plate appended to its existing text.
		dialogState = new AlertDialog.Builder(context).create();
		dialogState.setCancelable(true);
		dialogState.show();
		Window window = dialogState.getWindow();
		window.setContentView(R.layout.dialog_real);

		TextView textViewReal = (TextView) window
				.findViewById(R.id.textViewReal);
		textViewReal.setText(textViewReal.getText() + plate);
		TextView textView = (TextView) window
				.findViewById(R.id.dialog_real_back_textview);
		LinearLayout viewLayout = (LinearLayout) window
				.findViewById(R.id.dialog_info);

		// Lays lines out four per row. When the count is not a multiple of four, reading past the
		// array end on the last row throws; the catch hides the cells left empty and still adds
		// the row. Example: 10 lines give rows starting at 0, 4 and 8, and the last row has two
		// cells.
		for (int i = 0; i < date.length; i += 4) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.dialog_real_itme, null);
			TextView info1 = (TextView) layout
					.findViewById(R.id.dialog_real_itme_1);
			TextView info2 = (TextView) layout
					.findViewById(R.id.dialog_real_itme_2);
			TextView info3 = (TextView) layout
					.findViewById(R.id.dialog_real_itme_3);
			TextView info4 = (TextView) layout
					.findViewById(R.id.dialog_real_itme_4);

			info1.setSelected(true);
			info2.setSelected(true);
			info3.setSelected(true);
			info4.setSelected(true);

			try {
				if (!(date[i] == null)) {
					info1.setText(date[i]);
				}
				if (!(date[i + 1] == null)) {
					info2.setText(date[i + 1]);
				}
				if (!(date[i + 2] == null)) {
					info3.setText(date[i + 2]);
				}
				if (!(date[i + 3] == null)) {
					info4.setText(date[i + 3]);
				}

				viewLayout.addView(layout);

			} catch (Exception e1) {

				if (info1.getText().equals("")) {
					info1.setVisibility(View.GONE);
				}
				if (info2.getText().equals("")) {
					info2.setVisibility(View.GONE);
				}
				if (info3.getText().equals("")) {
					info3.setVisibility(View.GONE);
				}
				if (info4.getText().equals("")) {
					info4.setVisibility(View.GONE);
				}

				viewLayout.addView(layout);
			}
		}

		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Dismisses only when ClickFilter.filter() returns false, the same check
				// showRalInfo makes before opening.
				if (!ClickFilter.filter()) {
					dialogState.dismiss();
				}
			}
		});

	}

	/**
	 * Waits 30 s, then fires the timeout of the request whose wait dialog is showing now.
	 */
	private void startTimeRun() {
		// Captured at call time, so the message identifies this request even after showRalInfo
		// assigns a newer dialog.
		final ProgressDialog request = dialog;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				// Sent even when the sleep is interrupted, so in that case the timeout fires
				// early.
				timeHandler.sendMessage(timeHandler.obtainMessage(1, request));
			}
		}).start();
	}

	private Boolean disDialog() {
		// True only when this call dismissed a showing dialog. Of the reply, no-data and timeout
		// paths, only the first to arrive therefore shows its toast.
		Boolean dismissed = false;
		if (!(dialog == null) && dialog.isShowing()) {
			dialog.dismiss();
			dismissed = true;
		}
		return dismissed;
	}

	// 自动更新界面
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Recomputes the icon of every non-root node in allsCache, visible or not, with the
			// same online-status rules as filterNode, then redraws. The icon work is skipped once
			// clearAll has nulled allsCache.
			if (allsCache != null) {
				for (int i = 0; i < allsCache.size(); i++) {
					Node n = allsCache.get(i);

					if (n.getIcon() != R.drawable.icon_head && !n.isRoot()) {
						n.setIcon(R.drawable.ic_gray_car);
						String carID = application.onLineCar
								.get(n.getCarID());
						// 在线车辆根据状态设置图标
						if (carID != null && carID.length() > 0) {
							if (application.onLineCar.get(carID + "slpeck")
									.equals("0")) {
								n.setIcon(R.drawable.ic_car_parking);
							} else if (application.onLineCar.get(
									carID + "slpeck").equals("1")) {
								n.setIcon(R.drawable.ic_car);
							} else {
								n.setIcon(R.drawable.ic_car_warn);
							}
						}
					}
				}
			}
			notifyDataSetChanged();
		}
	};

	/**
	 * setExpandLevel posts its rebuild through this handler, so the rebuild of alls runs on the
	 * thread that created the adapter; a plain message only redraws the list.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerRefresh = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			notifyDataSetChanged();
		}
	};
	private PopupWindow popupWindow;

	private void upDate() {
		// The loop ends only when application.isUpDate turns false; clearAll does not change it.
		// Each pass posts one message, so icons refresh about every 3 s.
		new Thread(new Runnable() {

			@Override
			public void run() {

				while (application.isUpDate) {

					handler.sendEmptyMessage(0);

					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}

				}
			}
		}).start();
	}

	/**
	 * One is created per inflated row, kept in the row's tag and fetched again when the row is
	 * recycled.
	 */
	public class ViewHolder {
		// ImageView
		ImageView ivExEc;

		ImageView ivIcon;
		// TextView
		TextView tvText;

		ImageView ivMore;

		// CheckBox
		public CheckBox chbSelect;
		// LinearLayout
		public LinearLayout detailLayout;
		public LinearLayout editLayout;
		public LinearLayout mapLayout;

		public LinearLayout layout_other;

		public LinearLayout layout_divider;

		public LinearLayout linearLayout;
	}

	/**
	 * 将选择的车辆数据保存到map里面
	 */
	private void selectCarData() {
		if (!(application.allPlate == null)) {
			application.allPlate.clear();
		}
		// getSeletedNodes also redraws the list. Only checked leaves that are not myGroup entries
		// are stored, keyed by plate, so when two leaves share a plate the later car ID in
		// allsCache order wins.
		List<Node> nodeList = getSeletedNodes();
		for (int i = 0; i < nodeList.size(); i++) {
			Node node = nodeList.get(i);

			if (node.isLeaf()) {
				if (!"myGroup".equals(node.getCarID())) {
					application.allPlate
							.put(node.getCarPlate(), node.getCarID());
				}
			}
		}

		// Reports the number of stored plates, with -1 as the first argument.
		pagerSelect.result(-1, application.allPlate.size());
	}

	/**
	 * 车辆实时信息显示
	 */
	private void showRalInfo(String carPlate) {
		// Ignored while ClickFilter.filter() returns true or a detail dialog is showing.
		if (ClickFilter.filter()
				|| (dialogState != null && dialogState.isShowing())) {
			return;
		}
		// Kept for socketResult, which sends it once the server replies "1".
		vehicleID = application.vehicleMaps.get(carPlate);
		dialog = ProgressDialog.show(context, null,
				context.getString(R.string.rd_load));
		dialog.setCancelable(true);
		dialog.show();

		// Any dismissal, whether by a reply, a timeout or the user cancelling, closes the socket.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				socketTCP.close();
			}
		});

		// Called after dialog is assigned, because startTimeRun inside socketLine captures it.
		socketLine();
	}

	/**
	 * 释放持有的引用
	 */
	public void clearAll() {
		// After this, getCount and getView dereference the nulled lists, so the adapter has to be
		// detached from its list first. application.isUpDate is not reset, so the update thread
		// keeps posting; its handler skips the icon work only because allsCache is null.
		lif = null;
		allsCache = null;
		alls = null;
		holder = null;
		dialogState = null;
		dialog = null;
		popupWindow = null;
		nodes = null;
		jsonObject = null;
		buffer = null;
	}

}
