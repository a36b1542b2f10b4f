package com.my.emistudy.web

import com.my.emistudy.MainActivity

// The object that pages reach as "emi".
class WebJsInterface(val activity: MainActivity)
