/*
 * Data holder for one shop's id, name, logo, type name, floor and room, each a String with a
 * getter and setter. The fields have no access modifier, so classes in the same package can also
 * read and write them directly.
 */
package com.example.bridge.entity;

public class Shop {
	String idx; //店id
	String shopName; //店名
	String shopLogo; //店logo
	String shopTypeName; //店类型名	
	String floorNo; //楼层
	String roomNumb; //房间号
	
	/**
	 * Each value is wrapped in single quotes, so idx "7" prints as Shop{idx='7', ... and a null
	 * field prints as 'null'.
	 */
	@Override
	public String toString() {
		return "Shop{" +
				"idx='" + idx + '\'' +
				", shopName='" + shopName + '\'' +
				", shopLogo='" + shopLogo + '\'' +
				", shopTypeName='" + shopTypeName + '\'' +
				", floorNo='" + floorNo + '\'' +
				", roomNumb='" + roomNumb + '\'' +
				'}';
	}

	public String getIdx() {
		return idx;
	}
	public void setIdx(String idx) {
		this.idx = idx;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopLogo() {
		return shopLogo;
	}
	public void setShopLogo(String shopLogo) {
		this.shopLogo = shopLogo;
	}
	public String getShopTypeName() {
		return shopTypeName;
	}
	public void setShopTypeName(String shopTypeName) {
		this.shopTypeName = shopTypeName;
	}
	public String getFloorNo() {
		return floorNo;
	}
	public void setFloorNo(String floorNo) {
		this.floorNo = floorNo;
	}
	public String getRoomNumb() {
		return roomNumb;
	}
	public void setRoomNumb(String roomNumb) {
		this.roomNumb = roomNumb;
	}
	

}
