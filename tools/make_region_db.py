#!/usr/bin/env python3
# Builds src/main/assets/region.db, the region table the app reads through
# com.lordenor.db.AssetsDatabaseManager / com.lordenor.db.oper.CityOper.
#   def(id, name, level, fullname, personid): regions by administrative division code;
#       level 1 = province-level, 2 = city, 3 = district; name is the short form.
#   link(fromid, toid, level): parent -> child, level = the child's level.
# A small extract: every province-level region, its capital (all cities of Fujian, plus
# Shenzhen), and the districts of a few cities. The four municipalities are a province-level row
# named without 市 and one city row (e.g. 310000 上海 -> 310100 上海市 -> 310104 徐汇区), so the
# saved city name "上海市" finds the city whose code prefixes its districts.
# Run: python3 tools/make_region_db.py
import os
import sqlite3

PROVINCES = [
    ("110000", "北京", "北京"), ("120000", "天津", "天津"), ("130000", "河北", "河北省"),
    ("140000", "山西", "山西省"), ("150000", "内蒙古", "内蒙古自治区"), ("210000", "辽宁", "辽宁省"),
    ("220000", "吉林", "吉林省"), ("230000", "黑龙江", "黑龙江省"), ("310000", "上海", "上海"),
    ("320000", "江苏", "江苏省"), ("330000", "浙江", "浙江省"), ("340000", "安徽", "安徽省"),
    ("350000", "福建", "福建省"), ("360000", "江西", "江西省"), ("370000", "山东", "山东省"),
    ("410000", "河南", "河南省"), ("420000", "湖北", "湖北省"), ("430000", "湖南", "湖南省"),
    ("440000", "广东", "广东省"), ("450000", "广西", "广西壮族自治区"), ("460000", "海南", "海南省"),
    ("500000", "重庆", "重庆"), ("510000", "四川", "四川省"), ("520000", "贵州", "贵州省"),
    ("530000", "云南", "云南省"), ("540000", "西藏", "西藏自治区"), ("610000", "陕西", "陕西省"),
    ("620000", "甘肃", "甘肃省"), ("630000", "青海", "青海省"), ("640000", "宁夏", "宁夏回族自治区"),
    ("650000", "新疆", "新疆维吾尔自治区"), ("710000", "台湾", "台湾省"),
    ("810000", "香港", "香港特别行政区"), ("820000", "澳门", "澳门特别行政区"),
]

CITIES = [
    ("110100", "北京"), ("120100", "天津"), ("310100", "上海"), ("500100", "重庆"),
    ("130100", "石家庄"), ("140100", "太原"), ("150100", "呼和浩特"), ("210100", "沈阳"),
    ("220100", "长春"), ("230100", "哈尔滨"), ("320100", "南京"), ("330100", "杭州"),
    ("340100", "合肥"),
    ("350100", "福州"), ("350200", "厦门"), ("350300", "莆田"), ("350400", "三明"),
    ("350500", "泉州"), ("350600", "漳州"), ("350700", "南平"), ("350800", "龙岩"),
    ("350900", "宁德"),
    ("360100", "南昌"), ("370100", "济南"), ("410100", "郑州"), ("420100", "武汉"),
    ("430100", "长沙"), ("440100", "广州"), ("440300", "深圳"), ("450100", "南宁"),
    ("460100", "海口"), ("510100", "成都"), ("520100", "贵阳"), ("530100", "昆明"),
    ("540100", "拉萨"), ("610100", "西安"), ("620100", "兰州"), ("630100", "西宁"),
    ("640100", "银川"), ("650100", "乌鲁木齐"),
]

DISTRICTS = [
    ("110101", "东城区"), ("110102", "西城区"), ("110105", "朝阳区"), ("110108", "海淀区"),
    ("310101", "黄浦区"), ("310104", "徐汇区"), ("310105", "长宁区"), ("310106", "静安区"),
    ("310115", "浦东新区"),
    ("350102", "鼓楼区"), ("350103", "台江区"), ("350104", "仓山区"), ("350105", "马尾区"),
    ("350111", "晋安区"),
    ("350203", "思明区"), ("350205", "海沧区"), ("350206", "湖里区"), ("350211", "集美区"),
    ("350212", "同安区"), ("350213", "翔安区"),
    ("410102", "中原区"), ("410103", "二七区"), ("410105", "金水区"),
    ("440104", "越秀区"), ("440105", "海珠区"), ("440106", "天河区"),
    ("440303", "罗湖区"), ("440304", "福田区"), ("440305", "南山区"),
]


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    target = os.path.join(here, "..", "src", "main", "assets", "region.db")
    os.makedirs(os.path.dirname(target), exist_ok=True)
    if os.path.exists(target):
        os.remove(target)
    db = sqlite3.connect(target)
    db.execute("create table def(personid integer primary key autoincrement, id varchar,"
               " name varchar, level varchar, fullname varchar)")
    db.execute("create table link(fromid varchar, toid varchar, level varchar)")
    db.execute("create index def_id on def(id)")
    db.execute("create index link_from on link(fromid, level)")

    def add(code, name, level, fullname):
        db.execute("insert into def(id, name, level, fullname) values(?,?,?,?)",
                   (code, name, str(level), fullname))

    for code, name, fullname in PROVINCES:
        add(code, name, 1, fullname)
    for code, name in CITIES:
        add(code, name, 2, name + "市")
        db.execute("insert into link(fromid, toid, level) values(?,?,?)", (code[:2] + "0000", code, "2"))
    for code, fullname in DISTRICTS:
        name = fullname
        for suffix in ("新区", "区"):
            if len(fullname) > len(suffix) + 1 and fullname.endswith(suffix):
                name = fullname[:-len(suffix)]
                break
        add(code, name, 3, fullname)
        db.execute("insert into link(fromid, toid, level) values(?,?,?)", (code[:4] + "00", code, "3"))
    db.commit()
    db.execute("vacuum")
    db.close()
    print(target)


if __name__ == "__main__":
    main()
