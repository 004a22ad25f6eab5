package com.jalviro.bby;

parcelable UserInfo;
