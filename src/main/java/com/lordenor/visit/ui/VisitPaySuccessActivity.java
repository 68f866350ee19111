/*
 * Shows the result screen after a home-visit payment. onCreate reads three Intent extras: an order
 * id, a random code and an encoded project string. It shows the code, then decodes the project
 * string into DetailProject rows that MyAdapter lists under a fixed header row. initView must
 * create and attach the adapter before it calls getProject, because getProject ends by notifying
 * that adapter. One button opens the order detail for the id and closes this screen; the other
 * only closes it.
 */
package com.lordenor.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.view.DCListview;
import com.lordenor.visit.entity.DetailProject;

import java.util.ArrayList;
import java.util.List;

public class VisitPaySuccessActivity extends BaseActivity implements View.OnClickListener {
    private DCListview projectListView;
    private MyAdapter adapter;
    private List<DetailProject> projectList=new ArrayList<DetailProject>();
    private Button checkDetailBtn,goShoppingBtn;
    private TextView randomCode;
    /**
     * All three values come from the extras "id", "randomCode" and "project". project is split
     * without a null check, so the launching Intent must supply it.
     */
    private String id,code,project;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visit_pay_success_layout);
        id=getIntent().getStringExtra("id");
        code=getIntent().getStringExtra("randomCode");
        project=getIntent().getStringExtra("project");
        initView();
        event();
    }


    public void initView() {
        TextView titleName=(TextView)findViewById(R.id.title_name);
        titleName.setText("支付结果");
        ImageView goHomeImaegView=(ImageView)findViewById(R.id.go_home);
        goHomeImaegView.setVisibility(View.VISIBLE);

        checkDetailBtn=(Button)findViewById(R.id.gropbuy_pay_success_checkDetailBtnId);
        goShoppingBtn=(Button)findViewById(R.id.gropbuy_pay_success_goShoppingBtnId);
        randomCode=(TextView)findViewById(R.id.gropbuy_pay_success_ramdCodeId);
        randomCode.setText(code);
        projectListView=(DCListview)findViewById(R.id.visit_pay_success_projectListId);
        adapter=new MyAdapter();
        projectListView.setAdapter(adapter);
        getProject(project);

    }
    @Override
    public void goHome(View v) {
        super.goHome(v);
        finish();
    }

    public void event() {
        checkDetailBtn.setOnClickListener(this);
        goShoppingBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.gropbuy_pay_success_checkDetailBtnId:
                // The id travels as a string but is handed on as an int under "orderId". When it
                // is null, the button does nothing.
                if(id!=null) {
                    Intent orderDetailIntent = new Intent(this, VisitOrderDetailActivity.class);
                    orderDetailIntent.putExtra("orderId", Integer.parseInt(id));
                    orderDetailIntent.putExtra("customerNickname", UserLoginState.getUserInfo().nickname);
                    startActivity(orderDetailIntent);
                    finish();
                }
            break;
            case R.id.gropbuy_pay_success_goShoppingBtnId:
                finish();
            break;
        }
    }
    private void getProject(String project){
        // Fields 0 to 3 are parsed outside the try. An entry with fewer than four fields, or with
        // non-numeric values in the first three, throws out of the method.
        String itemEntity[]=project.split("->");
        // A new list replaces the old one. MyAdapter still sees it because it reads the
        // projectList field on every call, not a saved reference.
        projectList=new ArrayList<DetailProject>();
        for (int i = 0; i < itemEntity.length; i++) {
            String prj[]=itemEntity[i].split("@");
            DetailProject projectDetailChoic=new DetailProject();
            projectDetailChoic.project_id=Integer.parseInt(prj[0]);
            projectDetailChoic.project_price=Double.parseDouble(prj[1]);
            projectDetailChoic.service_duration=Integer.parseInt(prj[2]);
            projectDetailChoic.project_name=prj[3];
            // Field 8 holds "name,price" and field 7 the material-cost flag. The flag is assigned
            // last, so it is only set when the material parse succeeded. A failure is printed and
            // skipped, and the row is still added without material data.
            try {
                String[] material = prj[8].split(",");
                projectDetailChoic.materialPrice = Double.parseDouble(material[1]);
                projectDetailChoic.materialName = material[0];
                projectDetailChoic.is_materialCost = Integer.parseInt(prj[7]);
            }catch(Exception e){
                e.printStackTrace();
            }
            projectList.add(projectDetailChoic);
        }
        adapter.notifyDataSetChanged();
    }




    /**
     * Row 0 is a column header and row n shows projectList[n-1]. An empty list therefore still
     * shows the header.
     */
    private class MyAdapter extends BaseAdapter {
        public int getCount() {
            return projectList.size()+1;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position,
                            View convertView, ViewGroup parent) {
            // convertView is ignored, so a fresh row layout is inflated for every position.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_visit_detail_project, null);
            TextView projectTv=(TextView)convertView.findViewById(R.id.item_visit_detail_project);
            TextView priceTv=(TextView)convertView.findViewById(R.id.item_visit_detail_project_Price);
            TextView serverTimeTv=(TextView)convertView.findViewById(R.id.item_visit_detail_project_time);
            TextView materialName=(TextView)convertView.findViewById(R.id.item_visit_detail_materialName);
            TextView materialPrice=(TextView)convertView.findViewById(R.id.item_visit_detail_material_Price);
            View materialLayout=convertView.findViewById(R.id.item_visit_detail_materialLayout);
            if(position==0){
                // Disabling the header row keeps it visually distinct from the project rows.
                convertView.setEnabled(false);
                projectTv.setText("项\t目");
                priceTv.setText("价\t格");
                priceTv.setTextColor(getResources().getColor(R.color.visit_reserve_text));
                serverTimeTv.setText("服务时长");
            }else {
                // Maps the list row to a project index, so position 3 reads projectList[2].
                int i=position-1;
                priceTv.setTextColor(getResources().getColor(R.color.pink));
                projectTv.setText(projectList.get(i).project_name);
                priceTv.setText("¥"+projectList.get(i).project_price);
                serverTimeTv.setText(projectList.get(i).service_duration+"分钟");

                // The material line appears only when field 7 parsed as 1. Any other value hides
                // it.
                if(projectList.get(i).is_materialCost==1){
                    materialLayout.setVisibility(View.VISIBLE);
                    materialName.setText("*"+projectList.get(i).materialName);
                    materialPrice.setText("¥"+projectList.get(i).materialPrice);
                }else{
                    materialLayout.setVisibility(View.GONE);
                }

            }
            return  convertView;
        }


    }



}
