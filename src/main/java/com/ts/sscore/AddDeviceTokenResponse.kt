package com.ts.sscore

class AddDeviceTokenResponse : BaseResponse<AddDeviceTokenResponse>()
