package com.talvavio.monitoringtps.utils

import android.content.Context
import android.util.Patterns

/**
 * Static helpers for stored session and paging values. They use three preference files: USER,
 * NO_TPS and CURRENT_PAGE.
 */
class Constants {
    companion object {

        const val API_ENDPOINT ="https://api.example/"

        /*
        * get token in shared pref
        * */
        fun getToken(context: Context):String{
            val sharedPref = context.getSharedPreferences("USER", Context.MODE_PRIVATE)
            // Returns "undefined" when no token is stored, so callers check for that string rather
            // than null.
            return  sharedPref.getString("TOKEN", "undefined")!!
        }

        /*
        * set token in shared pref
        * */
        fun setToken(context: Context,token: String){
            val sharedPref = context.getSharedPreferences(
                "USER",
                Context.MODE_PRIVATE
            )
            val editor = sharedPref.edit()
            editor.putString("TOKEN",token)
            // apply() writes to disk in the background, but getToken sees the new value at once.
            editor.apply()
        }
        /* clear user data in shared pref
        * */
        fun clearToken(context: Context){
            val sharedPref = context.getSharedPreferences("USER", Context.MODE_PRIVATE)
            // Clears the whole USER file, so ID and NAME are removed together with the token.
            sharedPref.edit().clear().apply()
        }
        /* get id user in shared pref
        * */
        fun getIdUser(context: Context):String{
            val sharedPref = context.getSharedPreferences("USER", Context.MODE_PRIVATE)
            return  sharedPref.getString("ID", "undefined")!!
        }
        /*
        * set id user in shared pref
        * */
        fun setIdUser(context: Context, id: String){
            val sharedPref = context.getSharedPreferences(
                "USER",
                Context.MODE_PRIVATE
            )
            val editor = sharedPref.edit()
            editor.putString("ID",id)
            editor.apply()

        }
        /* get name user in shared pref
        * */
        fun getNameUser(context: Context):String{
            val sharedPref = context.getSharedPreferences("USER", Context.MODE_PRIVATE)
            return  sharedPref.getString("NAME", "undefined")!!
        }
        /*
        * set name user in shared pref
        * */
        fun setNameUser(context: Context, name: String){
            val sharedPref = context.getSharedPreferences(
                "USER",
                Context.MODE_PRIVATE
            )
            val editor = sharedPref.edit()
            editor.putString("NAME",name)
            editor.apply()

        }

        /*
        * get no tps in shared pref
        * */
        fun getNoTps(context: Context):String{
            // NO_TPS has its own file, so clearToken leaves it in place.
            val sharedPref = context.getSharedPreferences("NO_TPS", Context.MODE_PRIVATE)
            return  sharedPref.getString("NO_TPS", "undefined")!!
        }

        /*
        * set no tps in shared pref
        * */
        fun setNoTps(context: Context,id: String){
            val sharedPref = context.getSharedPreferences(
                "NO_TPS",
                Context.MODE_PRIVATE
            )
            val editor = sharedPref.edit()
            editor.putString("NO_TPS",id)
            editor.apply()
        }

        /*
        * get current page in shared pref
        * */
        fun getCurrentPage(context: Context):String{
            val sharedPref = context.getSharedPreferences("CURRENT_PAGE", Context.MODE_PRIVATE)
            // Defaults to "1" when no page has been stored.
            return  sharedPref.getString("CURRENT_PAGE", "1")!!
        }

        /*
        * set current page in shared pref
        * */
        fun setCurrentPage(context: Context,page: String){
            val sharedPref = context.getSharedPreferences(
                "CURRENT_PAGE",
                Context.MODE_PRIVATE
            )
            val editor = sharedPref.edit()
            editor.putString("CURRENT_PAGE",page)
            editor.apply()
        }

        /*
        * clear current page in shared pref
        * */
        fun clearCurrentPage(context: Context){
            val sharedPref = context.getSharedPreferences("CURRENT_PAGE", Context.MODE_PRIVATE)
            // Clears only the CURRENT_PAGE file, so the next read returns "1".
            sharedPref.edit().clear().apply()
        }

        /*
      * helper for email validator
      * */
        fun isValidEmail(email: String):Boolean{
            // matches() requires the whole string to fit the platform email pattern, not just part
            // of it.
            return  Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }


        /*
* helper for password validator
* */
        fun isValidPassword(pass: String):Boolean{
            // Needs at least six characters: "abcde" fails and "abcdef" passes.
            return  5 < pass.length 
        }
    }
}
