/*
 * Runs the checkout screen for a medical-insurance settlement order. It loads the order detail by
 * payment order id and fills in the amounts, then loads the self-pay channels and the user's bank
 * cards. At most one channel or one card can be selected at a time. Submit either hands off to an
 * external self-pay page, or runs medPay, then an optional password check, then prePay or
 * preMixPay, then bankPay or the success page. Results come back through onActivityResult under
 * request codes 102 (card added or managed, so the cards reload), 103 (web-view bank payment) and
 * REQUEST_OTHER_PAY_URL.
 */
package com.lanrifen.ecpaysdk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.adapter.CashierBankListAdapter;
import com.lanrifen.ecpaysdk.adapter.ChnlListAdapter;
import com.lanrifen.ecpaysdk.bean.BankBean;
import com.lanrifen.ecpaysdk.bean.BankBeanPro;
import com.lanrifen.ecpaysdk.bean.NewBankPayResult;
import com.lanrifen.ecpaysdk.bean.PaySelfChnlList;
import com.lanrifen.ecpaysdk.bean.PaySelfChnlRecord;
import com.lanrifen.ecpaysdk.bean.PrePayPro;
import com.lanrifen.ecpaysdk.bean.PwdCheckResult;
import com.lanrifen.ecpaysdk.bean.SettleOrderDetailPro;
import com.lanrifen.ecpaysdk.net.GenericsCallback;
import com.lanrifen.ecpaysdk.net.NetRequestComm;
import com.lanrifen.ecpaysdk.net.StringUtil;
import com.lanrifen.ecpaysdk.net.UrlConstant;
import com.lanrifen.ecpaysdk.utils.AmountUtil;
import com.lanrifen.ecpaysdk.utils.LanriFenTask;
import com.lanrifen.ecpaysdk.utils.HSAClickUtils;
import com.lanrifen.ecpaysdk.utils.SPHelper;
import com.lanrifen.ecpaysdk.utils.SystemBarUtil;
import com.lanrifen.ecpaysdk.utils.Utility;
import com.lanrifen.ecpaysdk.weight.BankAddDialog;
import com.lanrifen.ecpaysdk.weight.BankListDialog;
import com.lanrifen.ecpaysdk.weight.CheckPwdDialog;
import com.lanrifen.ecpaysdk.weight.OrderDetailDialog;
import com.lanrifen.ecpaysdk.weight.ToastUtils;
import com.lanrifen.ecpaysdk.weight.commonTitle.CommonTitleBarManager;
import com.lanrifen.ecpaysdk.weight.commonTitle.TitleMiddlerViewUtil;
import com.garvemex.yhtool.crypto.EasyDigestUtils;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 *
 * 收银台
 */
public class CashierActivity extends NhsaBaseActivity implements View.OnClickListener{
	/**
	 * Request code for the external self-pay page opened from onClick; onActivityResult treats
	 * payStatus "1" from that page as success.
	 */
	public static final int REQUEST_OTHER_PAY_URL = 11107;
	TextView mOrgName;
	TextView mTotalAmount;

	/**医保支付展示部分*/
	TextView mTvNopayYbAccountAmount;
	TextView mTvNopayYbFuncAmount;
	TextView mTvMedicarePay;
	TextView mTvOthFeeAmt;
	TextView mTvNoUserGz;
	TextView mTvUserGz;

	LinearLayout mLlOthFeeAmt;

	LinearLayout mLlOnlyPay;
	TextView mPayAmount2;

	RelativeLayout mRlBottomMixpay;
	LinearLayout mLlBank;
    private ListView mBankList;
	LinearLayout mLlChnl;
	private ListView mChnlList;

	Button mSubmit;
	/**
	 * Order detail driving the screen: taken from the intent extra first, then replaced by every
	 * successful order detail query response.
	 */
	SettleOrderDetailPro mSettleOrderDetailPro;
	private OrderDetailDialog mOrderDetailDialog;
    /**
     * Full card list from the last getBankList response; also what BankListDialog shows and what
     * setBankView searches.
     */
    List<BankBean> mBankBeans = new ArrayList<>();
    /**
     * Rows actually shown by the card ListView, so adapter positions index this list: the first
     * two cards when there are more than two, otherwise all of them, or all of them after the
     * footer expands the list.
     */
    List<BankBean> mNowBankBeans = new ArrayList<>();

	/**
	 * Shared by reference with the channel adapter; getSelfChnlList appends to it and then
	 * notifies the adapter.
	 */
	List<PaySelfChnlRecord> mPaySelfChnlRecords = new ArrayList<>();

    /**
     * Payment order id from the "payOrderId" extra, overridden by the detail's payOrdId; used by
     * both detail queries and by checkPwd.
     */
    String mPayOrderId;

    /**添加银行卡布局部分*/
    LinearLayout mBankAdd;
    BankAddDialog mBankAddDialog;
	BankListDialog mBankListDialog;

    /**
     * Set by the prePay or preMixPay response; onActivityResult reads its SetlSn when the web-view
     * payment (request 103) returns.
     */
    PrePayPro mPrePayPro;
    String mType = "医保支付";
	private CashierBankListAdapter mCashierBankListAdapter;
	private ChnlListAdapter mChnlAdapter;

    public static final int HANDLER_ALI_PAY_RESULT = 101;

    /**
     * Card used for payment: set from the selected list row in onClick or from the dialog choice,
     * and read by bankPay for its card id and number.
     */
    BankBean mBankBean;

    CheckPwdDialog mCheckPwdDialog;

    TextView mtvBankTip;
    ImageView mIvHeader;
	ImageView mIvFooter;
	/**
	 * Footer row of the card list with two roles, "show more" while the list is collapsed and "add
	 * card" once all cards are shown; see its click listener.
	 */
	View footerAdd;

	/**
	 * Written only in setData when the response carries a non-empty flag, so it follows the last
	 * detail response, not the last tap.
	 */
	String mAcctUsedFlag;

	TextView mTvDetail;
	/**
	 * The layout is set here; views are looked up later in doInitView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemBarUtil.setTranslucentForImageView(this, false);
		setContentView(R.layout.m_pay_activity_cashier);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void doInitView() {
		super.doInitView();
		new CommonTitleBarManager.Builder(getRootView())
				.setLeftDrawable(R.drawable.title_bar_back_white)
				.hidenSpliteLine()
				.hidenTitleLine()
				.setBackgroundColor(R.color.color_3B71E8)
				.setMiddlerView(TitleMiddlerViewUtil.createTextView(this, "", R.color.color_303133))
				.setLeftClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CashierActivity.this.finish();
					}
				}).build();

		// When the detail comes in as an extra, its payOrdId takes priority over the plain
		// "payOrderId" extra.
		mSettleOrderDetailPro = (SettleOrderDetailPro) getIntent().getSerializableExtra("PayOrderDetailPro");
       	mPayOrderId = getIntent().getStringExtra("payOrderId");
       	if(mSettleOrderDetailPro!=null){
       	    mPayOrderId = mSettleOrderDetailPro.getPayOrdId();
		}
		mSubmit = findViewById(R.id.m_voucher_settle_submit);
		mSubmit.setOnClickListener(this);

        mBankAdd = findViewById(R.id.ll_bank_card);
        mBankAdd.setOnClickListener(this);

		mPayAmount2 = findViewById(R.id.tv_pay_amount_2);
		mTotalAmount = findViewById(R.id.tv_total_amount);
		mLlBank = findViewById(R.id.ll_bank);
		mOrgName = findViewById(R.id.m_voucher_hospital);

		mTvOthFeeAmt = findViewById(R.id.tv_othFeeAmt);
		mLlOthFeeAmt = findViewById(R.id.ll_othFeeAmt);

		mTvDetail = findViewById(R.id.tv_detail);
		mTvDetail.setOnClickListener(this);

		mLlOnlyPay = findViewById(R.id.ll_only_pay);
		mTvNopayYbAccountAmount = findViewById(R.id.tv_nopay_yb_account_amount);
		mTvNopayYbFuncAmount = findViewById(R.id.tv_nopay_yb_func_amount);
		mTvMedicarePay = findViewById(R.id.tv_medicare_pay);
		mRlBottomMixpay = findViewById(R.id.rl_bottom_mixpay);

		mChnlList = findViewById(R.id.lv_chnl);
		mLlChnl = findViewById(R.id.ll_chnl);
		mBankList = findViewById(R.id.lv_bank);
		mTvUserGz = findViewById(R.id.tv_user_gz);
		mTvNoUserGz = findViewById(R.id.tv_no_user_gz);

		LayoutInflater mInflater = LayoutInflater.from(this);
		footerAdd = mInflater.inflate(R.layout.m_pay_activity_bank_list_footer_2, null);
		mIvFooter = footerAdd.findViewById(R.id.iv_footer_icon);
		mIvHeader = footerAdd.findViewById(R.id.iv_header_icon);
		mtvBankTip = footerAdd.findViewById(R.id.tv_bank_tip);
		// Both adapters wrap the field lists directly, so the lists are changed in place and then
		// the adapter is notified.
		mChnlAdapter = new ChnlListAdapter(CashierActivity.this, mPaySelfChnlRecords, R.layout.m_pay_item_chnl_list);
		mChnlList.setAdapter(mChnlAdapter);
		// Picking a channel clears any card selection, and the card listener below does the
		// reverse, so at most one of the two adapters has a checked position; onClick relies on
		// this to decide which way to pay.
		mChnlAdapter.setOnItemClickListener(new ChnlListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if(mCashierBankListAdapter.getCheckedPosition()!=-1){
					mCashierBankListAdapter.setCheckedPosition(-1);
				}
			}
		});
		mCashierBankListAdapter = new CashierBankListAdapter(CashierActivity.this, mNowBankBeans, R.layout.m_pay_item_cashier_bank_list);
		// The footer is added before setAdapter, which older platform versions require for
		// ListView footers.
		mBankList.addFooterView(footerAdd);
		mBankList.setAdapter(mCashierBankListAdapter);
		mCashierBankListAdapter.setOnItemClickListener(new CashierBankListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if(mChnlAdapter.getCheckedPosition()!=-1){
					mChnlAdapter.setCheckedPosition(-1);
				}
			}
		});

		// Example: with 5 cards and 2 shown, the first tap copies all 5 into mNowBankBeans and
		// switches the footer to its add-card look; a later tap, with 5 of 5 shown, opens
		// BankAddActivity under request 102.
		footerAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mBankBeans.size()>mNowBankBeans.size()){
					mNowBankBeans.clear();
					mNowBankBeans.addAll(mBankBeans);
					mIvHeader.setImageResource(R.drawable.m_pay_bank_add);
					mIvFooter.setImageResource(R.drawable.m_pay_bank_enter);
					mtvBankTip.setText("添加银行卡");
					mCashierBankListAdapter.notifyDataSetChanged();
					Utility.setListViewHeightBasedOnChildren(mBankList);
				} else {
					Intent mIntent = new Intent(CashierActivity.this, BankAddActivity.class);
					if(!StringUtil.isEmpty(mSettleOrderDetailPro.getOrgCodg())) {
						mIntent.putExtra("orgCodg", mSettleOrderDetailPro.getOrgCodg());
					}
					startActivityForResult(mIntent, 102);
				}
			}
		});

		// The flag "0" is the option shown by mTvNoUserGz. The highlight changes at once, and the
		// detail is re-queried only when the stored flag is empty or different, so repeating the
		// current choice sends nothing.
		mTvNoUserGz.setOnClickListener(new View.OnClickListener() {
			// setGz calls Context.getColor(int), which needs API 23.
			@RequiresApi(api = Build.VERSION_CODES.M)
			@Override
			public void onClick(View view) {
				if(TextUtils.isEmpty(mAcctUsedFlag)){
					setGz("0");
					getReceiptDetailwithGZ("0");
				} else {
					if(!mAcctUsedFlag.equals("0")){
						setGz("0");
						getReceiptDetailwithGZ("0");
					}
				}
			}
		});

		// Same logic as the listener above, for flag "1".
		mTvUserGz.setOnClickListener(new View.OnClickListener() {
			@RequiresApi(api = Build.VERSION_CODES.M)
			@Override
			public void onClick(View view) {
				if(TextUtils.isEmpty(mAcctUsedFlag)){
					setGz("1");
					getReceiptDetailwithGZ("1");
				} else {
					if(!mAcctUsedFlag.equals("1")){
						setGz("1");
						getReceiptDetailwithGZ("1");
					}
				}
			}
		});

		// Starts the loading chain: on success, getReceiptDetail goes on to load the channels and
		// the cards.
		getReceiptDetail();
	}

	/**
	 * Loads every card in one request (page 1, size 1000) and rebuilds both card lists.
	 * needRefreshBankCard is false on the first load, which preselects the first card, and true
	 * after returning from the add or manage screens, which keeps the user's current selection.
	 */
	public void getBankList(final boolean needRefreshBankCard) {
        showLoading();
        TreeMap<String, String> mMap = UrlConstant.getCommonMap();
        mMap.put("pageSize", "1000");
        mMap.put("pageNo", "1");
        // payChnlType is sent only when LanriFenTask has one set.
        if(!StringUtil.isEmpty(LanriFenTask.getLanriFenTask().getPayChnlType()))
            mMap.put("payChnlType", LanriFenTask.getLanriFenTask().getPayChnlType());
        NetRequestComm.doPostRequestByUrl(UrlConstant.URL_BANK+"pmc-ac/api/pay/bankCard/v1/list", mMap, new GenericsCallback<BankBeanPro>() {
            @Override
            public void onError(String errCode, String errMsg) {
                CashierActivity.this.dismissLoading();
                // Only the "data_null" message, compared without regard to case, opens the
                // add-card dialog; any other error just hides the loading indicator.
                if("data_null".equalsIgnoreCase(errMsg)){
                    showBankAddDialog();
                }
            }

            @Override
            public void onResponse(String code, String msg, BankBeanPro mBankBeanPro) {
                CashierActivity.this.dismissLoading();
                mBankBeans.clear();
                mNowBankBeans.clear();
                if(mBankBeanPro!=null && mBankBeanPro.getRecords()!=null) {
                    mBankBeans.addAll(mBankBeanPro.getRecords());
                }

                // With 3 or more cards only the first two are shown and the footer switches to its
                // "more" look; with 0 to 2 cards all are shown and the footer's icons and text
                // stay as they were.
                if(mBankBeans!=null && mBankBeans.size()>2){
					for (int i = 0; i < 2; i++) {
						mNowBankBeans.add(mBankBeans.get(i));
					}
					mIvHeader.setImageResource(R.drawable.lanrifen_more_bank_card);
					mIvFooter.setImageResource(R.drawable.m_pay_detail_down_arrow);
					mtvBankTip.setText("查看更多银行");
				} else {
					for (int i = 0; i < mBankBeans.size(); i++) {
						mNowBankBeans.add(mBankBeans.get(i));
					}
				}

				// On a refresh, a selection that now points past the shown rows is cleared.
				// Example: card 1 selected, reload returns a single card, 1 >= 1, so the position
				// becomes -1.
				if(mNowBankBeans.size()>0 && !needRefreshBankCard) {
					mCashierBankListAdapter.setCheckedPosition(0);
				} else if(mCashierBankListAdapter.getCheckedPosition()>=mNowBankBeans.size()) {
					mCashierBankListAdapter.setCheckedPosition(-1);
				}
				mCashierBankListAdapter.notifyDataSetChanged();
				Utility.setListViewHeightBasedOnChildren(mBankList);
            }
        });
    }


	/**
	 * Request 102 reloads the cards whatever the result code, since both the add and manage
	 * screens return under it. Request 103 needs RESULT_OK and uses mPrePayPro from the earlier
	 * prePay or preMixPay.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==102){
		    getBankList(true);
		} else if(requestCode==103 && resultCode==RESULT_OK){
			Intent mIntent = new Intent(CashierActivity.this, SettleSuccessActivity.class);
			mIntent.putExtra("PayOrderDetailPro", mSettleOrderDetailPro);
			mIntent.putExtra("SetlSn", mPrePayPro.getSetlSn());
			startActivity(mIntent);
			this.setResult(RESULT_OK);
			this.finish();
		} else if (requestCode == REQUEST_OTHER_PAY_URL && resultCode == RESULT_OK) {
            String payStatus = data != null ? data.getStringExtra("payStatus") : null;

            // Only payStatus "1" counts as success; a missing intent or any other value shows the
            // failure toast and keeps the cashier open.
            if ("1".equals(payStatus)) {
                Intent mIntent = new Intent(CashierActivity.this, SettleSuccessActivity.class);
                mIntent.putExtra("PayOrderDetailPro", mSettleOrderDetailPro);
				mIntent.putExtra("isOtherPay", true);
                startActivity(mIntent);
                this.finish();
            } else {
				ToastUtils.showWarn(CashierActivity.this, "自费支付失败，请重试！");
			}
        }
	}

	/**
	 * Redraws every amount from mSettleOrderDetailPro. It runs after each detail query, so
	 * switching the account option refreshes the figures.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	private void setData(){
	    if(mSettleOrderDetailPro!=null){
            mSubmit.setText("确认支付");
            mSubmit.setEnabled(true);
            // Adds the yen sign itself with the formatter that leaves it out, while the other
            // amounts use getFormatAmount.
            mPayAmount2.setText("\u00A5"+AmountUtil.getFormatAmountWithoutY(""+mSettleOrderDetailPro.getOwnpayAmt()));
            mTotalAmount.setText(AmountUtil.getFormatAmount("" +
					(mSettleOrderDetailPro.getFeeSumamt()))
            );

			mTvNopayYbAccountAmount.setText(AmountUtil.getFormatAmount("" +
					(mSettleOrderDetailPro.getPsnAcctPay()))
			);

			mTvNopayYbFuncAmount.setText(AmountUtil.getFormatAmount("" +
					(mSettleOrderDetailPro.getFundPay()))
			);

			mTvMedicarePay.setText(AmountUtil.getFormatAmount("" +
					(mSettleOrderDetailPro.getOwnpayAmt()))
			);
			mLlOthFeeAmt.setVisibility(View.VISIBLE);
			mTvOthFeeAmt.setText(AmountUtil.getFormatAmount("" +
					(mSettleOrderDetailPro.getOthFeeAmt()))
			);

			mOrgName.setText(""+ mSettleOrderDetailPro.getOrgName());
			mLlBank.setVisibility(View.VISIBLE);
            mRlBottomMixpay.setVisibility(View.VISIBLE);

			// setGz receives the raw flag, so an empty flag greys both options while mAcctUsedFlag
			// keeps its previous value.
			setGz(mSettleOrderDetailPro.getAcctUsedFlag());
			if(!TextUtils.isEmpty(mSettleOrderDetailPro.getAcctUsedFlag())){
				mAcctUsedFlag = mSettleOrderDetailPro.getAcctUsedFlag();
			}
        }
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private void setGz(String acctUsedFlag){
		if(TextUtils.isEmpty(acctUsedFlag)){
			mTvNoUserGz.setTextColor(getColor(R.color.color_9094A3));
			mTvNoUserGz.setBackground(getDrawable(R.drawable.m_pay_shape_radius_8));
			mTvUserGz.setTextColor(getColor(R.color.color_9094A3));
			mTvUserGz.setBackground(getDrawable(R.drawable.m_pay_shape_radius_8));
		} else {
			if(acctUsedFlag.equals("0")){
				mTvNoUserGz.setTextColor(getColor(R.color.color_3B71E8));
				mTvNoUserGz.setBackground(getDrawable(R.drawable.m_pay_shape_radius_8_used));
				mTvUserGz.setTextColor(getColor(R.color.color_9094A3));
				mTvUserGz.setBackground(getDrawable(R.drawable.m_pay_shape_radius_8));
			} else {
				mTvUserGz.setTextColor(getColor(R.color.color_3B71E8));
				mTvUserGz.setBackground(getDrawable(R.drawable.m_pay_shape_radius_8_used));
				mTvNoUserGz.setTextColor(getColor(R.color.color_9094A3));
				mTvNoUserGz.setBackground(getDrawable(R.drawable.m_pay_shape_radius_8));
			}
		}

	}


	/**
	 * Each click goes through HSAClickUtils.isFastClick first and returns early when it reports
	 * true.
	 */
	@Override
	public void onClick(View v) {
		if(HSAClickUtils.isFastClick())
			return;
		if (v.getId() == R.id.m_voucher_settle_submit) {
			if (mSettleOrderDetailPro != null) {
				// compareTo < 1 means the self-pay amount is at most zero, for example 0.00 gives
				// 0, so no channel or card is needed and medPay runs straight away.
				if(mSettleOrderDetailPro.getOwnpayAmt().compareTo(BigDecimal.ZERO)<1){
					medPay();
					return;
				}

				if(mChnlAdapter.getCheckedPosition()==-1 && mCashierBankListAdapter.getCheckedPosition()==-1){
					ToastUtils.showHint(this,"请选择支付方式");
					return;
				}

				if(mChnlAdapter.getCheckedPosition()!=-1){
					if(StringUtil.isEmpty(LanriFenTask.getInstance().getPayHiAction())){
						ToastUtils.showWarn(CashierActivity.this,"请设置自费页面");
						return;
					}
					// The checked position indexes mPaySelfChnlRecords, the list the channel
					// adapter shows.
					String payChnlId = mPaySelfChnlRecords.get(mChnlAdapter.getCheckedPosition()).getPayChnlId();
					// The action string comes from LanriFenTask. If no activity handles it,
					// startActivityForResult throws, and the catch turns that into a toast.
					try {
						// The external page gets the order's encrypted data and the chosen channel
						// id; its answer arrives in onActivityResult under REQUEST_OTHER_PAY_URL.
						Intent intent = new Intent(LanriFenTask.getInstance().getPayHiAction());
						intent.putExtra("orderData", mSettleOrderDetailPro.getEncData());
						intent.putExtra("payChnlId", payChnlId);
						startActivityForResult(intent, REQUEST_OTHER_PAY_URL);
					} catch(Exception e){
						ToastUtils.showWarn(CashierActivity.this,"自费页面不存在");
					}
				} else {
					// The card adapter's position indexes mNowBankBeans, the rows on screen, not
					// mBankBeans.
					mBankBean = mNowBankBeans.get(mCashierBankListAdapter.getCheckedPosition());
					// Only a card with status "1" may pay; it then goes through medPay, and the
					// password check or preMixPay, before bankPay.
					if (mBankBean.getBankCardStas().equals("1")) {
						medPay();
					} else {
						ToastUtils.showHint(this, "当前选中的银行卡状态有误，请重新选择！");
						return;
					}
				}
				return;
			} else {
				ToastUtils.showHint(this, "未查询到订单明细");
				return;
			}
		} else if (v.getId() == R.id.ll_bank_card) {
			// With cards present, the row opens the chooser dialog; with none, it goes straight to
			// adding a card.
			if (mBankBeans.size() > 0) {
				showBankListDialog();
				return;
			}
			Intent mIntent = new Intent(CashierActivity.this, BankAddActivity.class);
			if(!StringUtil.isEmpty(mSettleOrderDetailPro.getOrgCodg())) {
				mIntent.putExtra("orgCodg", mSettleOrderDetailPro.getOrgCodg());
			}
			startActivityForResult(mIntent, 102);
		} else if(v.getId()==R.id.tv_detail){
			if(mSettleOrderDetailPro!=null){
				showOrderDetailDialog();
			}
        }
	}

    /**
     * Builds the dialog once and keeps it, and shows it only when it is not already showing, so
     * repeated "data_null" errors do not stack dialogs.
     */
    private void showBankAddDialog(){
        if(mBankAddDialog==null){
            mBankAddDialog = new BankAddDialog(this);
            mBankAddDialog.setOnDialogClickListener(new BankAddDialog.OnDlalogClickListener() {
                @Override
                public void onBankAddClick() {
                    Intent mIntent = new Intent(CashierActivity.this, BankAddActivity.class);
                    if(!StringUtil.isEmpty(mSettleOrderDetailPro.getOrgCodg())) {
                        mIntent.putExtra("orgCodg", mSettleOrderDetailPro.getOrgCodg());
                    }
                    startActivityForResult(mIntent, 102);
                }
            });
        }
        if(!mBankAddDialog.isShowing()){
            mBankAddDialog.show();
        }
    }

    /**
     * A new dialog is built on every call from the full mBankBeans. Both the add and the manage
     * actions use request 102, so the card list reloads when they return.
     */
    private void showBankListDialog(){
		mBankListDialog = new BankListDialog(this);
		mBankListDialog.setData(mBankBeans);
		mBankListDialog.setOnItemClickListener(new BankListDialog.OnItemClickListener() {
			@Override
			public void onBankAddClick() {
				Intent mIntent = new Intent(CashierActivity.this, BankAddActivity.class);
				if(!StringUtil.isEmpty(mSettleOrderDetailPro.getOrgCodg())) {
					mIntent.putExtra("orgCodg", mSettleOrderDetailPro.getOrgCodg());
				}
				startActivityForResult(mIntent, 102);
			}

			@Override
			public void onBankManagerClick() {
				Intent mIntent = new Intent(CashierActivity.this, BankListActivity.class);
				startActivityForResult(mIntent, 102);
			}

			@Override
			public void onCodeUsedClick(BankBean bankBean) {
				mBankBean = bankBean;
				if(mBankBean!=null)
					SPHelper.setPayBankNo(mBankBean.getBankNo());
				setBankView();
			}
		});
		mBankListDialog.show();
	}

    /**
     * Does nothing when orgCodg is empty. It uses a plain map holding only mpcAppId and orgCodg
     * rather than the common map. Errors are ignored, which leaves the channel section hidden.
     */
    public void getSelfChnlList(String orgCodg) {
		if(StringUtil.isEmpty(orgCodg))
			return;
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("mpcAppId", LanriFenTask.getInstance().getEcChnlAppId());
		map.put("orgCodg", orgCodg);
        NetRequestComm.doPostRequestByUrl(UrlConstant.URL_PAY + "pmc/api/h5/get_self_chnl_list", map, new GenericsCallback<PaySelfChnlList>() {
            @Override
            public void onError(String errCode, String errMsg) {
            }

            @Override
            public void onResponse(String code, String msg, PaySelfChnlList data) {
                // Records are appended without clearing first; getReceiptDetail is the only
                // caller, once per successful detail response.
                if(data!=null && data.getRecords()!=null)
                    mPaySelfChnlRecords.addAll(data.getRecords());
                if(mPaySelfChnlRecords!=null && mPaySelfChnlRecords.size()>0) {
					mLlChnl.setVisibility(View.VISIBLE);
                    mChnlAdapter.notifyDataSetInvalidated();
                    Utility.setListViewHeightBasedOnChildren(mChnlList);
                }
            }
        });
	}

	/**
	 * A new password dialog is made per call; a finished entry goes to checkPwd.
	 */
	private void showCheckPwdDialog(){
        mCheckPwdDialog = new CheckPwdDialog(this);
        mCheckPwdDialog.setOnPwdOver(new CheckPwdDialog.OnPwdOver() {
            @Override
            public void onPwdOver(String pwd) {
                CashierActivity.this.checkPwd(pwd);
            }
        });
        mCheckPwdDialog.show();
    }

    /**
     * 显示账单详情
     */
    private void showOrderDetailDialog(){
        // A new dialog is built each time, showing the current order detail.
        if(mSettleOrderDetailPro!=null){
            mOrderDetailDialog = new OrderDetailDialog(this);
			mOrderDetailDialog.setmSettleOrderDetailPro(mSettleOrderDetailPro);
            mOrderDetailDialog.show();
        }
    }

	/**
	 * Each character is drawn with SecureRandom from the 36-character alphabet, so length 32 gives
	 * the 32-character nonceStr that bankPay sends.
	 */
	public static String getRandomString(int length) {
		String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int index = random.nextInt(36);
			sb.append(alphabet.charAt(index));
		}
		return sb.toString();
	}

    /**
     * Sends the consume request for the selected card, using prePayProʼs ownpaySn as the order
     * number. The loading indicator shown by prePay or preMixPay stays up until this callback
     * hides it.
     */
    private void bankPay(final PrePayPro prePayPro){
		TreeMap<String, String> mMap = UrlConstant.getCommonMap();
		mMap.put("bankCardId", mBankBean.getBankCardId());
		mMap.put("cardNo", mBankBean.getBankNo());
		mMap.put("hsecfcId", mSettleOrderDetailPro.getHsecfc());
		mMap.put("nonceStr", getRandomString(32));
		mMap.put("orderNo", prePayPro.getOwnpaySn());
		mMap.put("returnUrl", "app://sueccss");
		NetRequestComm.doPostRequestByUrl(UrlConstant.URL_BANK+"pmc-ac/api/pay/v3/trans/consume", mMap, new GenericsCallback<NewBankPayResult>() {
			@Override
			public void onError(String errCode, String errMsg) {
				ToastUtils.showHint(CashierActivity.this, errMsg);
				CashierActivity.this.dismissLoading();
			}

			@Override
			public void onResponse(String code, String msg, NewBankPayResult data) {
				CashierActivity.this.dismissLoading();
				// Priority: returned content opens the web view with "content", otherwise a
				// returned URL opens it with "mUrl", both under request 103; with neither, the
				// payment is treated as done and the success page opens directly.
				if(!StringUtil.isEmpty(data.getContent())){
					Intent intent = new Intent(CashierActivity.this, YhWebViewActivity.class);
					intent.putExtra("content", data.getContent());
					startActivityForResult(intent, 103);
					return;
				}

				if(!StringUtil.isEmpty(data.getUrl())){
					Intent intent = new Intent(CashierActivity.this, YhWebViewActivity.class);
					intent.putExtra("mUrl", data.getUrl());
					startActivityForResult(intent, 103);
					return;
				}

				Intent mIntent = new Intent(CashierActivity.this, SettleSuccessActivity.class);
				mIntent.putExtra("PayOrderDetailPro", mSettleOrderDetailPro);
				mIntent.putExtra("SetlSn", prePayPro.getSetlSn());
				startActivity(mIntent);
				CashierActivity.this.setResult(RESULT_OK);
				CashierActivity.this.finish();
			}
		});
	}


	/**
	 * Does nothing when there is no payment order id. The success path leaves the loading
	 * indicator to getBankList, which shows and hides its own.
	 */
	public void getReceiptDetail() {
		if (!StringUtil.isEmpty(mPayOrderId)) {
			showLoading();
			TreeMap<String, String> map = UrlConstant.getCommonMap();
			map.put("payOrdId", mPayOrderId);
			NetRequestComm.doPostRequestByUrl(UrlConstant.URL_PAY + "pmc/api/orddtl/query", map, new GenericsCallback<SettleOrderDetailPro>() {
				@Override
				public void onError(String errCode, String errMsg) {
					CashierActivity.this.dismissLoading();
					// Error code "365005" sends the user to the success page by payOrderId with
					// defaultSuccess true and ordStas "6"; any other error shows the message and
					// closes the cashier.
					if(!StringUtil.isEmpty(errCode) && errCode.equals("365005")) {
						Intent mIntent = new Intent(CashierActivity.this, SettleSuccessActivity.class);
						mIntent.putExtra("payOrderId", mPayOrderId);
						mIntent.putExtra("defaultSuccess", true);
						mIntent.putExtra("ordStas", "6");
						mIntent.putExtra("isClearPagers", false);
						startActivity(mIntent);
						CashierActivity.this.finish();
					} else {
						ToastUtils.showWarn(CashierActivity.this, errMsg);
						CashierActivity.this.finish();
					}
				}
				@RequiresApi(api = Build.VERSION_CODES.M)
				@Override
				public void onResponse(String code, String msg, SettleOrderDetailPro orderDetail) {
					mSettleOrderDetailPro = orderDetail;
					setData();
					// Channels and cards are loaded only after the detail arrives, because the
					// channel query needs its orgCodg.
					getSelfChnlList(mSettleOrderDetailPro.getOrgCodg());
					getBankList(false);
				}
			});
		}
	}

	/**
	 * Same query as getReceiptDetail plus acctUsedFlag, with the same error handling, including
	 * closing the cashier. It only redraws the amounts; channels and cards are not reloaded.
	 */
	public void getReceiptDetailwithGZ(String acctUsedFlag) {
		if (!StringUtil.isEmpty(mPayOrderId)) {
			showLoading();
			TreeMap<String, String> map = UrlConstant.getCommonMap();
			map.put("payOrdId", mPayOrderId);
			map.put("acctUsedFlag", acctUsedFlag);
			NetRequestComm.doPostRequestByUrl(UrlConstant.URL_PAY + "pmc/api/orddtl/query", map, new GenericsCallback<SettleOrderDetailPro>() {
				@Override
				public void onError(String errCode, String errMsg) {
					CashierActivity.this.dismissLoading();
					if(!StringUtil.isEmpty(errCode) && errCode.equals("365005")) {
						Intent mIntent = new Intent(CashierActivity.this, SettleSuccessActivity.class);
						mIntent.putExtra("payOrderId", mPayOrderId);
						mIntent.putExtra("defaultSuccess", true);
						mIntent.putExtra("ordStas", "6");
						mIntent.putExtra("isClearPagers", false);
						startActivity(mIntent);
						CashierActivity.this.finish();
					} else {
						ToastUtils.showWarn(CashierActivity.this, errMsg);
						CashierActivity.this.finish();
					}
				}
				@RequiresApi(api = Build.VERSION_CODES.M)
				@Override
				public void onResponse(String code, String msg, SettleOrderDetailPro orderDetail) {
					mSettleOrderDetailPro = orderDetail;
					CashierActivity.this.dismissLoading();
					setData();
				}
			});
		}
	}

    /**
     * 密码校验成功走支付流程
     */
    private void prePay(String contextNonce){
        // contextNonce comes from a successful password check. If the self-pay amount is at most
        // zero, the order is finished here and the success page opens, with isNoBank when the user
        // has no cards; otherwise bankPay takes over.
        showLoading("正在结算");
        TreeMap<String, String> mMap = UrlConstant.getCommonMap();
        mMap.put("payOrdId", mSettleOrderDetailPro.getPayOrdId());
        mMap.put("contextNonce", contextNonce);
        NetRequestComm.doPostRequestByUrl(UrlConstant.URL_PAY + "pmc/api/ord/pay", mMap, new GenericsCallback<PrePayPro>() {
            @Override
            public void onError(String errCode, String errMsg) {
                CashierActivity.this.dismissLoading();
                ToastUtils.showHint(CashierActivity.this, StringUtil.isEmpty(errMsg)?"验证密码失败":errMsg);
            }

            @Override
            public void onResponse(String code, String msg, PrePayPro data) {
                if (data != null) {
                    mPrePayPro = data;
					if(mSettleOrderDetailPro.getOwnpayAmt().compareTo(BigDecimal.ZERO)<1){
						Intent mIntent = new Intent(CashierActivity.this, SettleSuccessActivity.class);
						mIntent.putExtra("PayOrderDetailPro", mSettleOrderDetailPro);
						mIntent.putExtra("SetlSn", mPrePayPro.getSetlSn());
						if(mBankBeans==null || mBankBeans.size()<=0){
							mIntent.putExtra("isNoBank", true);
						}
						startActivity(mIntent);
						CashierActivity.this.finish();
					} else {
						bankPay(data);
					}
                } else {
                    CashierActivity.this.dismissLoading();
                    ToastUtils.showHint(CashierActivity.this, "预下单失败");
                }
            }
        });
    }

    /**
     * Used instead of prePay when the order needs no password: it posts to the mixpay endpoint
     * without a contextNonce and handles the response in the same way.
     */
    private void preMixPay(){
		showLoading("正在结算");
		TreeMap<String, String> mMap = UrlConstant.getCommonMap();
		mMap.put("payOrdId", mSettleOrderDetailPro.getPayOrdId());
		NetRequestComm.doPostRequestByUrl(UrlConstant.URL_PAY + "pmc/api/ord/mixpay", mMap, new GenericsCallback<PrePayPro>() {
			@Override
			public void onError(String errCode, String errMsg) {
				CashierActivity.this.dismissLoading();
				// An error without a message shows an empty hint.
				ToastUtils.showHint(CashierActivity.this, StringUtil.isEmpty(errMsg)?"":errMsg);
			}

			@Override
			public void onResponse(String code, String msg, PrePayPro data) {
				if (data != null) {
					mPrePayPro = data;
					if(mSettleOrderDetailPro.getOwnpayAmt().compareTo(BigDecimal.ZERO)<1){
						Intent mIntent = new Intent(CashierActivity.this, SettleSuccessActivity.class);
						mIntent.putExtra("PayOrderDetailPro", mSettleOrderDetailPro);
						mIntent.putExtra("SetlSn", mPrePayPro.getSetlSn());
						if(mBankBeans==null || mBankBeans.size()<=0){
							mIntent.putExtra("isNoBank", true);
						}
						startActivity(mIntent);
						CashierActivity.this.finish();
					} else {
						bankPay(data);
					}
				} else {
					CashierActivity.this.dismissLoading();
					ToastUtils.showHint(CashierActivity.this, "预下单失败");
				}
			}
		});
	}

    /**
     * 校验支付密码
     */
    public void checkPwd(String pwd){
        // Only the SM3 hex digest of the password, upper-cased, is sent. A response counts as
        // success only when it carries a non-empty contextNonce, which is then handed to prePay.
        TreeMap<String, String> map = UrlConstant.getCommonMap();
        map.put("payOrdId", mPayOrderId);
        map.put("pwd", EasyDigestUtils.sm3Hex(pwd).toUpperCase());
        NetRequestComm.doPostRequestByUrl(UrlConstant.URL_PAY + "pmc/api/local/check_hse_pwd", map, new GenericsCallback<PwdCheckResult>() {
            @Override
            public void onError(String errCode, String errMsg) {
                // Errors appear inside the password dialog while it is open and as a toast
                // otherwise.
                CashierActivity.this.mSubmit.setEnabled(true);
                if(mCheckPwdDialog!=null && mCheckPwdDialog.isShowing()){
                    mCheckPwdDialog.setErrorText(StringUtil.isEmpty(errMsg)?"校验密码失败":errMsg);
                }else {
                    ToastUtils.showHint(CashierActivity.this, StringUtil.isEmpty(errMsg)?"校验密码失败":errMsg);
                }
            }

            @Override
            public void onResponse(String code, String msg, PwdCheckResult data) {
            	if(data!=null && !StringUtil.isEmpty(data.getContextNonce())){
                    dismissCheckPwdDialog();
                    prePay(data.getContextNonce());
                } else {
                    if(mCheckPwdDialog!=null && mCheckPwdDialog.isShowing()){
                        mCheckPwdDialog.setErrorText("密码输入错误");
                    }else {
                        ToastUtils.showHint(CashierActivity.this, "密码输入错误");
                    }
                }
            }
        });
    }

	/**
	 * 销毁密码界面
	 */
	private void dismissCheckPwdDialog(){
		// Safe to call when no dialog was ever created.
		if(mCheckPwdDialog!=null && mCheckPwdDialog.isShowing()){
			mCheckPwdDialog.dismiss();
		}
	}

    /**
     * Only an isChkPwd of exactly "0" skips the password; null or any other value opens the
     * password dialog.
     */
    private void medPay(){
    	//判断是否需要验密
		if("0".equals(mSettleOrderDetailPro.getIsChkPwd())){
			preMixPay();
		} else {
			showCheckPwdDialog();
		}
	}

	/**
	 * Selects the card chosen in the card-choice dialog in the cashier's list, expanding the list
	 * first when that card is behind the footer.
	 */
	private void setBankView(){
		// The matched index i is a position in mBankBeans. Expanding first makes mNowBankBeans
		// equal to mBankBeans, so i is also a valid adapter position. Example: 5 cards, 2 shown,
		// card 3 chosen, 3 >= 2 so the list expands and then row 3 is checked. A card id with no
		// match changes nothing.
		if(mBankBean==null)
			return;
		for (int i = 0; i < mBankBeans.size(); i++) {
			if(mBankBeans.get(i).getBankCardId().equals(mBankBean.getBankCardId())){
				if(i>=mNowBankBeans.size()){
					// Here the full list is longer than the shown one, so the footer takes its
					// expand path, not its add-card path.
					footerAdd.performClick();
				}
				mChnlAdapter.setCheckedPosition(-1);
				mCashierBankListAdapter.setCheckedPosition(i);
				return;
			}
		}
	}



}
