/*
 * Shows which parts of the current account are filled in (email, phone number and the ekycVerified
 * flag), each with a success or error icon. onViewCreated binds the views, sets the back listener
 * and then starts loading, in that order because the observer writes to the lateinit views bound
 * first. The view model's result is observed for the view's lifecycle, and each profile field is
 * handed to its own check method.
 */
package ai.soldavik.fid.presentation.account

import ai.soldavik.fid.R
import ai.soldavik.fid.common.show
import ai.soldavik.fid.common.gone
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.presentation.FidFragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.viewModels

class AccountDetailFragment : FidFragment() {

    override val layoutAttrId: Int
        get() = R.attr.fid_layout_account_detail
    override val isHideHeader: Boolean
        get() = true

    private val viewModel by viewModels<AccountDetailViewModel>()

    private lateinit var tvEmail:TextView
    private lateinit var ivEmailStatus:ImageView
    private lateinit var tvPhone:TextView
    private lateinit var ivPhoneStatus:ImageView
    private lateinit var ivPasswordStatus:ImageView
    private lateinit var tvInfo:TextView
    private lateinit var ivInfoStatus:ImageView
    private lateinit var btnBack:Button


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
        setupListener()
        getAccount()
    }
    private fun initUI(view:View){
        tvEmail = view.findViewById(R.id.tvAccountDetailEmail)
        ivEmailStatus = view.findViewById(R.id.ivAccountDetailEmailStatus)
        tvPhone = view.findViewById(R.id.tvAccountDetailPhone)
        ivPhoneStatus = view.findViewById(R.id.ivAccountDetailPhoneStatus)
        ivPasswordStatus = view.findViewById(R.id.ivAccountDetailPasswordStatus)
        tvInfo = view.findViewById(R.id.tvAccountDetailInfo)
        ivInfoStatus = view.findViewById(R.id.ivAccountDetailInfoStatus)
        btnBack = view.findViewById(R.id.btnAccountDetailInfoBack)
    }
    private fun setupListener(){
        btnBack.onSafeClick {
            popBack()
        }
    }

    private fun getAccount(){
        showLoading()
        // Observing with viewLifecycleOwner ties the observer to the view, so it stops when the
        // view is destroyed. An exception takes precedence over data; if a result has neither, the
        // loading indicator stays shown.
        viewModel.getCurrentAccount().observe(viewLifecycleOwner){
            if (it?.exception != null) {
                hideLoading()
                it.exception?.printStackTrace()
                // Falls back to the common error text when the exception carries no message.
                if (it.exception != null && it.exception!!.message != null) {
                    showAlertError(it.exception!!.message)
                } else {
                    showCommonError()
                }
            } else if (it?.data != null) {
                hideLoading()
                // A null profile passes null to all three checks, which then show the error state
                // for each.
                checkEmail(it.data!!.profile?.email)
                checkPhone(it.data!!.profile?.phoneNumber)
                checkInfo(it.data!!.profile?.ekycVerified)
            }
        }
    }
    private fun checkEmail(email:String?){
        // Null and empty are treated alike: the text view is hidden and only the error icon
        // remains.
        if(email.isNullOrEmpty()){
            tvEmail.gone()
            ivEmailStatus.setImageResource(R.drawable.fid_ic_alert_error)
        }else{
            tvEmail.show()
            tvEmail.text = email
            ivEmailStatus.setImageResource(R.drawable.fid_ic_alert_success)
        }
    }

    /**
     * Same rules as checkEmail; a phone made only of spaces still counts as present, since only
     * null or empty is rejected.
     */
    private fun checkPhone(phone:String?){
        if(phone.isNullOrEmpty()){
            tvPhone.gone()
            ivPhoneStatus.setImageResource(R.drawable.fid_ic_alert_error)
        }else{
            tvPhone.show()
            tvPhone.text = phone
            ivPhoneStatus.setImageResource(R.drawable.fid_ic_alert_success)
        }
    }
    private fun checkInfo(isCompleted:Boolean?){
        // Only an explicit true counts as complete; null, as when the profile is missing, shows
        // the incomplete text with the error icon.
        if(isCompleted == true){
            tvInfo.text = getAppString(R.string.fid_account_detail_info_complete)
            ivInfoStatus.setImageResource(R.drawable.fid_ic_alert_success)
        }else{
            tvInfo.text = getAppString(R.string.fid_account_detail_info_incomplete)
            ivInfoStatus.setImageResource(R.drawable.fid_ic_alert_error)
        }
    }
}
